// Stand-in for Firebase's FirebaseInstanceIdService. No served firebase-messaging still has this
// class, and its server cannot be reached here. A plain Service whose onTokenRefresh a subclass
// overrides; nothing calls it on its own, a test calls it directly.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Called when the token changes; does nothing unless overridden. */
    public void onTokenRefresh() {
    }
}
