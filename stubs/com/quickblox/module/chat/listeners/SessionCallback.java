/* Stand-in for the QuickBlox SDK's chat login callback (not served here). */
package com.quickblox.module.chat.listeners;

public interface SessionCallback {
    void onLoginSuccess();

    void onLoginError(String error);
}
