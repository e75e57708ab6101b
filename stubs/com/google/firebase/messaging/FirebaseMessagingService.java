/*
 * Stand-in for Firebase Cloud Messaging's service (old API), which is not served at that version
 * and whose servers can't be reached: a plain service Android can start; whoever delivers a
 * message calls onMessageReceived.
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
