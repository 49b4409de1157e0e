/* Stand-in for the QuickBlox SDK's Smack set-up on Android (not served here); nothing to set up. */
package com.quickblox.module.chat.smack;

import android.content.Context;

public class SmackAndroid {

    public static SmackAndroid init(Context context) {
        return new SmackAndroid();
    }

    public void onDestroy() {
    }
}
