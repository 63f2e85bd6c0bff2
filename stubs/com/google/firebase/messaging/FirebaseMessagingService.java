// Stand-in for Firebase Cloud Messaging (not served in a version that fits): the service a push is handed to. A run hands
// a push in by calling onMessageReceived on the app's subclass, as the messaging library would.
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
