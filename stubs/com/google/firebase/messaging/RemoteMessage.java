/*
 * Stand-in for Firebase Cloud Messaging's message: its data are the delivered extras, less FCM's
 * own "google." and "gcm." keys; its notification part comes from the "gcm.notification." keys.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle extras;

    public RemoteMessage(Bundle extras) {
        this.extras = extras;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            if (!key.startsWith("google.") && !key.startsWith("gcm.")) {
                Object value = extras.get(key);
                data.put(key, value == null ? null : value.toString());
            }
        }
        return data;
    }

    public String getMessageId() {
        return extras.getString("google.message_id");
    }

    public Notification getNotification() {
        String title = extras.getString("gcm.notification.title");
        String body = extras.getString("gcm.notification.body");
        return title == null && body == null ? null : new Notification(title, body);
    }

    /**
     * Firebase's Notification has getters such as getTitle() and getBody(), but this stub has
     * none, so its title and body show only through toString.
     */
    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        @Override
        public String toString() {
            return "Notification{title=" + title + ", body=" + body + "}";
        }
    }
}
