/*
 * Stand-in for Firebase's FirebaseMessagingService (a push cloud service that no machine here reaches):
 * a service that is handed each message the push service delivers.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
