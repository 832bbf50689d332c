// Stand-in for Firebase Cloud Messaging (not rebuilt): a plain service that lets the project's code run.
// The host delivers a message by calling onMessageReceived(RemoteMessage) itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
