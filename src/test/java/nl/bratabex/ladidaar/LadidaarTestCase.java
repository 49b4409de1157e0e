/*
 * Base for the UI tests. Before each test it starts the three servers, writes their addresses into
 * ApiLibrary's static fields so the app's requests go to them, and grants the requested
 * permissions; after each test only QuickBloxServer is stopped. Helpers wrap Robolectric: waitFor
 * idles the main looper until a condition holds, and next builds the activity that a screen last
 * started. launch and logIn walk the real splash and login screens. Started activities are never
 * created on their own, so tests must call next or waitForNext to move from screen to screen.
 */
package nl.bratabex.ladidaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.quickblox.standin.QuickBloxServer;

import java.util.function.BooleanSupplier;

import nl.bratabex.ladidaar.screens.LoginActivity;
import nl.bratabex.ladidaar.screens.SplashActivity;
import nl.bratabex.ladidaar.screens.chat.RoomsActivity;
import nl.bratabex.ladidaar.utils.ApiLibrary;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GeocoderServer;
import standin.PointsApiServer;

/**
 * Starts the stand-ins, points the app at them and grants the manifest's permissions as a device
 * does at install for this target.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LadidaarTestCase {

    protected Application app;

    @Before
    public void startStandIns() throws Exception {
        // Assigned before any activity is built, so every screen reads these addresses.
        ApiLibrary.QUICKBLOX_API = QuickBloxServer.start();
        ApiLibrary.POINTS_API = PointsApiServer.start();
        ApiLibrary.GEOCODER_API = GeocoderServer.start();
        app = RuntimeEnvironment.getApplication();
        // Grants exactly the permissions the manifest requests, as read from the package info.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @After
    public void stopStandIns() {
        QuickBloxServer.stop();
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is 10 s; the first check after it fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs work posted to the main thread, including results that background threads post
            // back; the sleep gives those threads time to get there.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Opens the screen that the given one started last, as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so a second call sees the next
        // start; the class check fails fast when a different screen was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * For starts that follow asynchronous work: waits until something was started, then opens it.
     */
    public static <T extends Activity> T waitForNext(final Activity from, Class<T> type) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, type);
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // performClick returns false when the view has no click listener, so a button with no
        // handler fails the test here.
        assertTrue(view.performClick());
    }

    /** The launcher's way in: splash, then the login screen. */
    public LoginActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // The splash starts the login screen only after its own work, so this waits for the start.
        return waitForNext(splash, LoginActivity.class);
    }

    /** Logs in through the login screen and returns the rooms screen it opens. */
    public RoomsActivity logIn(String plate, String password) {
        LoginActivity login = launch();
        type(login, R.id.userNameEditText, plate);
        type(login, R.id.passwordEditText, password);
        click(login, R.id.loginButton);
        // RoomsActivity is started only once the server accepts the login.
        return waitForNext(login, RoomsActivity.class);
    }
}
