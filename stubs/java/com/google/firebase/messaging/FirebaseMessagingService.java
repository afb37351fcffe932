/*
 * Stand-in for Firebase's FirebaseMessagingService (com.google.firebase.messaging), which can't be
 * had here: a service whose onMessageReceived the host calls with a RemoteMessage it built.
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
