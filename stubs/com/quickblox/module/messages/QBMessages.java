/*
 * Stand-in for the QuickBlox SDK's push API (not served here): subscriptions are kept by the
 * in-process QuickBlox stand-in server; events are delivered through the GCM stand-in.
 */
package com.quickblox.module.messages;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.quickblox.core.QBCallback;
import com.quickblox.core.result.Result;
import com.quickblox.module.messages.model.QBEnvironment;
import com.quickblox.module.messages.model.QBEvent;
import com.quickblox.standin.QuickBloxServer;

import java.util.ArrayList;
import java.util.List;

public class QBMessages {

    public static void subscribeToPushNotificationsTask(final String registrationId, final String deviceId, final QBEnvironment environment, QBCallback callback) {
        QuickBloxServer.call(callback, new Result(), r -> {
            QuickBloxServer.subscribePush(registrationId, deviceId, environment);
            r.setStatus(201);
        });
    }

    public static void createEvent(final QBEvent event, QBCallback callback) {
        final List<String> registrations = new ArrayList<>();
        QuickBloxServer.call(callback, new Result(), r -> {
            QuickBloxServer.me(false);
            registrations.addAll(QuickBloxServer.pushRegistrations(event.getUserIds(), event.getEnvironment()));
            r.setStatus(201);
        });
        // This stub sends the pushes itself, on the calling thread, right after the subscriptions
        // are read, and never reads the event's notification type; with QuickBlox the server sends
        // them.
        for (String registrationId : registrations) {
            GoogleCloudMessaging.deliver(registrationId, event.getMessage());
        }
    }
}
