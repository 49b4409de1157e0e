/*
 * Checks that Google Play services is usable and, if it is, registers with GCM on a background
 * thread. It then calls subscribeToPushNotifications on the UI thread with the registration id.
 * The Activity passed in is cast to LoginActivity for that callback, so it must be one.
 */
package nl.bratabex.ladidaar.platform.gcm;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import nl.bratabex.ladidaar.screens.LoginActivity;

/**
 * Registers the device with GCM and hands the registration id to the login screen, which
 * subscribes it to push notifications.
 */
public class PlayServicesHelper {

    private static final String SENDER_ID = "265483927410";

    private Activity activity;
    private String regId;

    public PlayServicesHelper(Activity activity) {
        this.activity = activity;
    }

    public boolean checkPlayServices() {
        // Returns false without registering when the services are missing or unusable; the caller
        // decides what to show. The true result only means registration was started, not that it
        // succeeded.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) != ConnectionResult.SUCCESS) {
            return false;
        }
        registerInBackground();
        return true;
    }

    private void registerInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // register blocks on network I/O, which is why it runs on a worker thread.
                    // regId is written here and read on the UI thread after runOnUiThread posts
                    // the callback.
                    regId = GoogleCloudMessaging.getInstance(activity).register(SENDER_ID);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((LoginActivity) activity).subscribeToPushNotifications(regId);
                        }
                    });
                } catch (IOException e) {
                    // On failure the error is only logged; no subscription happens and nothing
                    // retries.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
