// Stand-in for Firebase Cloud Messaging's FirebaseMessaging. No served firebase-messaging still has
// FirebaseInstanceIdService, and the messaging server cannot be reached here, so this keeps the
// subscribed topics in memory (getTopics() lets a test see them). Only members the app calls.
package com.google.firebase.messaging;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    private final Set<String> topics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /** Keeps the topic; subscribing twice keeps it once. */
    public void subscribeToTopic(String topic) {
        synchronized (topics) {
            topics.add(topic);
        }
    }

    /** A copy of the kept topics, in the order they were first subscribed. */
    public List<String> getTopics() {
        synchronized (topics) {
            return new ArrayList<>(topics);
        }
    }
}
