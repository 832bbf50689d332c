// Stand-in for Firebase Instance ID (not rebuilt): a plain service that lets the project's code run.
// The host calls onTokenRefresh() itself when it wants a new token to be picked up.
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
