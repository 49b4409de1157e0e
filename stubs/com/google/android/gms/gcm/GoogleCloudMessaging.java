/*
 * Stand-in for Google Play Services' GCM client (not served here). Only the members the app calls,
 * plus deliver(), through which a stand-in push server hands a push to a registered device: it
 * arrives as the com.google.android.c2dm.intent.RECEIVE broadcast with its "message" extra, as GCM
 * delivers it.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static final Map<String, Context> registrations = new HashMap<>();

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /** Gives this app on this device one registration id per sender. */
    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0) {
            throw new IOException("INVALID_SENDER");
        }
        String registrationId = context.getPackageName() + ":" + String.join(",", senderIds);
        synchronized (registrations) {
            registrations.put(registrationId, context);
        }
        return registrationId;
    }

    /** A message without a message_type is a plain downstream message. */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }

    /** Delivers a push to the device holding the registration; false when nothing holds it. */
    public static boolean deliver(String registrationId, String message) {
        Context target;
        synchronized (registrations) {
            target = registrations.get(registrationId);
        }
        if (target == null) {
            return false;
        }
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.addCategory(target.getPackageName());
        intent.setPackage(target.getPackageName());
        intent.putExtra("message", message);
        target.sendBroadcast(intent);
        return true;
    }
}
