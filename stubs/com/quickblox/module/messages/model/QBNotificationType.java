/* Stand-in for the QuickBlox SDK's notification type (not served here). */
package com.quickblox.module.messages.model;

public enum QBNotificationType {
    PUSH
}
