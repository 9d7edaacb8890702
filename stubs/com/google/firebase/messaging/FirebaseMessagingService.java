// Stand-in for Firebase Cloud Messaging's service, which runs only against Google's servers with a
// project's own keys: plain, the app's subclass gets messages and tokens handed to it
// (see README, "Stand-ins").
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
