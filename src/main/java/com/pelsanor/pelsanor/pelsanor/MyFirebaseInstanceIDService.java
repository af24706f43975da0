/*
 * Reacts to Firebase refreshing the instance ID token by fetching the new token, which is
 * discarded, and logging that a refresh happened.
 */
package com.pelsanor.pelsanor.pelsanor;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        FirebaseInstanceId.getInstance().getToken();
        Log.d("", "Refreshed token");
    }


}
