// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.RemoteMessage (needs Google
// Play services, absent here): a push message read from the extras of the intent that delivered
// it. Keys "gcm.notification.title" and "gcm.notification.body" give the notification; every
// other string extra but the sender ("from") is a data entry.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private static final String TITLE = "gcm.notification.title";
    private static final String BODY = "gcm.notification.body";

    private final Bundle extras;

    public RemoteMessage(Bundle extras) {
        this.extras = extras == null ? new Bundle() : extras;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            // Firebase's getData also leaves out every key starting with "google." or "gcm." as
            // well as "message_type" and "collapse_key"; this stub keeps those keys as data.
            if (value instanceof String && !key.equals("from") && !key.equals(TITLE) && !key.equals(BODY))
                data.put(key, (String) value);
        }
        return data;
    }

    /**
     * The notification part, or null when the message has neither title nor body.
     */
    public Notification getNotification() {
        if (extras.getString(TITLE) == null && extras.getString(BODY) == null)
            return null;
        return new Notification(extras.getString(TITLE), extras.getString(BODY));
    }

    public static class Notification {

        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
