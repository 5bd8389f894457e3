// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (the served firebase-messaging needs
// Google Play services and Google's servers): the push host calls onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
