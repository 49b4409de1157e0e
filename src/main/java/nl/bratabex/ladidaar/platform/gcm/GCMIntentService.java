/*
 * Handles Google Cloud Messaging intents handed over by GcmBroadcastReceiver and turns each
 * non-empty push into either a system notification or an in-app unread count. onHandleIntent runs
 * on the IntentService worker thread, checks the message type, and ends by completing the
 * receiver's wakeful intent. processNotification decides by the application singleton: if it
 * exists and is not visible, it posts a notification that opens SplashActivity and shows the text
 * in any open ChatActivity; if it is visible, it raises the unread counter and triggers a push
 * event. If the singleton is null, nothing happens.
 */
package nl.bratabex.ladidaar.platform.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Date;

import nl.bratabex.ladidaar.R;
import nl.bratabex.ladidaar.domain.models.ChatMessage;
import nl.bratabex.ladidaar.platform.Ladidaar;
import nl.bratabex.ladidaar.screens.SplashActivity;
import nl.bratabex.ladidaar.screens.chat.ChatActivity;

public class GCMIntentService extends IntentService {
    public static final int NOTIFICATION_ID = 1;
    private static final String TAG = GCMIntentService.class.getSimpleName();
    private NotificationManager notificationManager;

    /**
     * IntentService uses this name for its worker thread.
     */
    public GCMIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        // The GCM type string decides below which of the three branches runs; any other type is
        // ignored.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                processNotification("Send error: ", extras);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                processNotification("Deleted messages on server: ", extras);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                processNotification("Received: ", extras);

            }
        }
        // Runs for every intent, empty or not, so the wakeful start made by the receiver is always
        // completed.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void processNotification(String type, Bundle extras) {
        if (Ladidaar.getInstance() != null && !Ladidaar.getInstance().isVisible()) {
            notificationManager = (NotificationManager) this
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Bundle.getString returns null when the push has no "message" extra, so the
            // notification then has no text.
            String messageValue = extras.getString("message");
            Intent intent = new Intent(this, SplashActivity.class);
            // Request code 0 and no extras: every tap opens SplashActivity, and the message text
            // is not passed to it.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    intent, 0);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                    this).setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle("Ladidaar")
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(messageValue))
                    .setContentText(messageValue);

            // Uses the raw resource named sound from this package as the notification sound.
            mBuilder.setSound(Uri.parse("android.resource://" + this.getPackageName() + "/raw/sound"));
            mBuilder.setContentIntent(contentIntent);
            mBuilder.setTicker(messageValue);
            // A random ID per notification, so a new one does not replace the previous one.
            notificationManager.notify((int) (Math.random() * Integer.MAX_VALUE), mBuilder.build());
            // showMessage touches views, so it is posted to the activity's UI thread rather than
            // run on this worker thread.
            if (ChatActivity.getInstance() != null) {
                // Stamped with the device time at which the push was handled, not a server time.
                final ChatMessage message = new ChatMessage(messageValue, new Date(), true);
                ChatActivity.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ChatActivity.getInstance().showMessage(message);
                    }
                });
            }
        } else {
            if (Ladidaar.getInstance() != null) {
                // While the app is visible no notification is posted; only the counter changes and
                // listeners are told through triggerPushEvent.
                Ladidaar.getInstance().unreadMessages++;
                Ladidaar.getInstance().triggerPushEvent();
            }
        }
    }
}
