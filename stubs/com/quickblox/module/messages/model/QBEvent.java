/* Stand-in for the QuickBlox SDK's push event (not served here). */
package com.quickblox.module.messages.model;

import com.quickblox.internal.core.helper.StringifyArrayList;

/**
 * Only type, environment, message and recipients; the SDK's QBEvent also sets push and event
 * types.
 */
public class QBEvent {
    private QBNotificationType notificationType;
    private QBEnvironment environment;
    private String message;
    private StringifyArrayList<Integer> userIds;

    public QBNotificationType getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(QBNotificationType notificationType) {
        this.notificationType = notificationType;
    }

    public QBEnvironment getEnvironment() {
        return environment;
    }

    public void setEnvironment(QBEnvironment environment) {
        this.environment = environment;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public StringifyArrayList<Integer> getUserIds() {
        return userIds;
    }

    public void setUserIds(StringifyArrayList<Integer> userIds) {
        this.userIds = userIds;
    }
}
