/* Stand-in for Google Play Services' GooglePlayServicesUtil (not served here): the stand-in device has Play Services. */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS whatever the device, unlike Play Services, which checks for an installed
        // and up-to-date copy.
        return ConnectionResult.SUCCESS;
    }
}
