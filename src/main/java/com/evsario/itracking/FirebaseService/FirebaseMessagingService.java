package com.evsario.itracking.FirebaseService;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Null when the message has no shipment_link entry; the broadcast is still sent.
        String data = remoteMessage.getData().get("shipment_link");

        // Only in-process receivers registered for this action get it.
        Intent intent = new Intent("PushNotificationEvent");
        intent.putExtra("shipment_link", data);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }
}
