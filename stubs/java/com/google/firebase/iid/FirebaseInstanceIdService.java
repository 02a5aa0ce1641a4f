/*
 * Stand-in for Firebase's FirebaseInstanceIdService (a push cloud service that no machine here reaches;
 * the served releases no longer hold it): a service told when the token changes.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
