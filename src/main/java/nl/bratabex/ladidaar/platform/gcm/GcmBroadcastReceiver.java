/*
 * Forwards each incoming push broadcast to GCMIntentService by pointing the intent at that
 * component. startWakefulService holds a wake lock until the service releases it, which keeps the
 * device awake while the push is handled.
 */
package nl.bratabex.ladidaar.platform.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives a GCM push and hands it to GCMIntentService, keeping the device awake meanwhile.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        startWakefulService(context, intent.setComponent(new ComponentName(context, GCMIntentService.class)));
    }
}
