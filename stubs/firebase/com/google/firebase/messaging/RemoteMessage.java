// Stand-in for Firebase Cloud Messaging's RemoteMessage. No served firebase-messaging still fits
// this app, and its server cannot be reached here. A message is made directly from a title, a body
// and a data map, so a test can hand one to a FirebaseMessagingService.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Notification notification;
    private final Map<String, String> data;

    public RemoteMessage(String title, String body, Map<String, String> data) {
        this.notification = new Notification(title, body);
        this.data = data == null
                ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<>(data));
    }

    /** The title and body given to the constructor; never null here. */
    public Notification getNotification() {
        return notification;
    }

    /** The data map given to the constructor (read-only; empty when none was given). */
    public Map<String, String> getData() {
        return data;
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
