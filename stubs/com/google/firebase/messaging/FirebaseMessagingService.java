// Stand-in for Firebase's FirebaseMessagingService (com.google.firebase.messaging), which Maven Central does not
// serve. A start with the action com.google.firebase.MESSAGING_EVENT delivers its extras as a message, as the
// real service does for a message from the server; here the start or a test posts them.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service
{
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    /**
     * Abstract here, so subclasses must override both; Firebase gives each an empty default body.
     */
    public abstract void onMessageReceived(RemoteMessage message);

    public abstract void onDeletedMessages();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction()))
        {
            Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            // A "deleted_messages" event tells that the server dropped pending messages; any other is a message.
            if ("deleted_messages".equals(extras.getString("message_type")))
            {
                onDeletedMessages();
            }
            else
            {
                onMessageReceived(new RemoteMessage(extras));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
