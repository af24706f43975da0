// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService. No served firebase-messaging
// still fits this app, and its server cannot be reached here. A plain Service whose
// onMessageReceived a subclass overrides; a test delivers a message by calling it directly.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Called for each message; does nothing unless overridden. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
