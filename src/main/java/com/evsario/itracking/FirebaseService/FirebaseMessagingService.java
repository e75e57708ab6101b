/*
 * Passes the shipment-link entry of each incoming push message on as a local broadcast. Only
 * receivers in this app's process that listen for MainActivity's event action get it.
 */
package com.evsario.itracking.FirebaseService;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.evsario.itracking.MainActivity;
import com.google.firebase.messaging.RemoteMessage;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // If the message has no such entry, this is null, and the broadcast still goes out with a
        // null extra.
        String data = remoteMessage.getData().get(MainActivity.PUSH_NOTIFICATION_SHIPMENT_LINK);

        Intent intent = new Intent(MainActivity.PUSH_NOTIFICATION_EVENT);
        intent.putExtra(MainActivity.PUSH_NOTIFICATION_SHIPMENT_LINK, data);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }
}
