/*
 * Checks how a push reaches a signed-in user, depending on whether the feedback screen is visible.
 * logInAndSubscribe() creates and signs in a user and waits for the app's production push
 * registration on the QuickBlox server. push() sends a message through ApiLibrary, then hands the
 * started service intent to GCMIntentService by hand. When the screen is stopped, each push must
 * become a notification and the unread count must stay zero. When it is visible, the pushes must
 * raise the in-screen banner and the count, and post no notification.
 */
package nl.bratabex.ladidaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.quickblox.internal.core.helper.StringifyArrayList;
import com.quickblox.module.messages.model.QBEnvironment;
import com.quickblox.standin.QuickBloxServer;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.bratabex.ladidaar.platform.Ladidaar;
import nl.bratabex.ladidaar.platform.gcm.GCMIntentService;
import nl.bratabex.ladidaar.screens.feedback.FeedbackActivity;
import nl.bratabex.ladidaar.utils.ApiLibrary;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PushTest extends LadidaarTestCase {

    /**
     * Set by logInAndSubscribe(); push() addresses this id, so that method must run first.
     */
    private int userId;

    private ActivityController<FeedbackActivity> logInAndSubscribe() {
        userId = QuickBloxServer.addUser("PU-55-SH", "secret", "p@example.nl", "custom_data", "Utrecht");
        logIn("PU-55-SH", "secret");
        // Exactly one registration in the production environment and none in development.
        waitFor(() -> QuickBloxServer.pushRegistrations(Collections.singleton(userId), QBEnvironment.PRODUCTION).size() == 1);
        assertTrue(QuickBloxServer.pushRegistrations(Collections.singleton(userId), QBEnvironment.DEVELOPMENT).isEmpty());
        // Built after sign-in and taken through resume by setup(); callers either keep it visible
        // or pause and stop it.
        return Robolectric.buildActivity(FeedbackActivity.class).setup();
    }

    private void push(String text) {
        StringifyArrayList<Integer> ids = new StringifyArrayList<Integer>();
        ids.add(userId);
        ApiLibrary.sendPush(ids, text);
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records started services without running them, so the test takes the
        // recorded intent, checks it targets GCMIntentService and runs it itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
        // A second idle runs whatever the service posted to the main thread, such as a
        // notification or a banner update.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushWhileAwayPostsNotifications() {
        logInAndSubscribe().pause().stop();
        push("Laadpaal vrij");
        push("Kom je?");
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        Set<String> texts = new HashSet<String>();
        for (Notification notification : posted) {
            texts.add(notification.extras.getString(Notification.EXTRA_TEXT));
        }
        // The count and the set of texts are checked separately: the set ignores order, and the
        // count catches an extra notification that repeats a text.
        assertEquals(2, posted.size());
        assertEquals(new HashSet<String>(Arrays.asList("Laadpaal vrij", "Kom je?")), texts);
        // Pushes shown as notifications while the screen is away don't raise the unread count.
        assertEquals(0, Ladidaar.getInstance().unreadMessages);
    }

    @Test
    public void pushWhileVisibleRaisesBanner() {
        FeedbackActivity feedback = logInAndSubscribe().get();
        TextView banner = (TextView) feedback.findViewById(R.id.newMessagesTextView);
        assertEquals(View.GONE, banner.getVisibility());
        push("Hoi");
        push("Hoi weer");
        // Two pushes while visible give a count of 2, which the banner shows as "new messages
        // (2)".
        assertEquals(2, Ladidaar.getInstance().unreadMessages);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("new messages (2)", banner.getText().toString());
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }
}
