/*
 * Receives Firebase Cloud Messaging pushes, shows each one that carries notification content as a
 * system notification, and starts requests for the messaging token. requestToken gets the
 * FirebaseMessaging instance for the default FirebaseApp and attaches one shared completion
 * listener to the token task. onMessageReceived fills the message's notification and data fields
 * from its bundle when they are unset, then builds and posts the notification. Deleted-message
 * events are ignored, and nativeTokenObtained is a native entry point taking a token string.
 */
package com.belrebex.framework.firebase;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.BaseBundle;

import androidx.annotation.Keep;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.belrebex.framework.TaskDispatcher;
import com.belrebex.medieval2_android.R;
import com.google.android.gms.common.annotation.KeepName;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.NotificationParams;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.messaging.Store;

import java.util.Objects;

@KeepName
public class FeralCloudMessagingService extends FirebaseMessagingService
{
    public static final int ZERO_FLAGS = 0;

    /**
     * Returns before any token exists; the outcome reaches only TokenCompleteListener.INSTANCE, so
     * callers get no value back from this call.
     */
    @Keep
    public static void requestToken()
    {
        Store sharedState = FirebaseMessaging.store;
        FirebaseMessaging instance;
        // The lookup of the instance for the default FirebaseApp runs while holding the
        // FirebaseMessaging class monitor.
        synchronized (FirebaseMessaging.class)
        {
            instance = FirebaseMessaging.getInstance(FirebaseApp.getInstance());
        }

        // Request the current messaging token and attach the completion listener
        FirebaseInstanceIdInternal tokenProvider = instance.iid;
        Task tokenTask;
        // Both branches yield a task, so the same completion listener is attached whether the
        // token comes from the provider or from the completion source filled on instance.initExecutor.
        if (tokenProvider != null)
        {
            tokenTask = tokenProvider.getTokenTask();
        }
        else
        {
            TaskCompletionSource completionSource = new TaskCompletionSource<>();
            instance.initExecutor.execute(new TaskDispatcher(instance, completionSource, 5));
            tokenTask = completionSource.getTask();
        }
        tokenTask.addOnCompleteListener(TokenCompleteListener.INSTANCE);
    }

    /**
     * Runs once per incoming message; a message whose bundle has no notification content returns
     * without any visible effect.
     */
    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage)
    {
        // The notification is built once, and only when the bundle passes NotificationParams.isNotification;
        // if it fails, notification stays null and the message shows nothing.
        if (remoteMessage.notification == null &&
                NotificationParams.isNotification(remoteMessage.bundle))
        {
            // Storing the built Notification on the message means a later read of
            // remoteMessage.notification reuses it instead of building again.
            remoteMessage.notification = new RemoteMessage
                    .Notification(new NotificationParams(remoteMessage.bundle));
        }

        RemoteMessage.Notification notification = remoteMessage.notification;
        if(notification != null)
        {
            String from = remoteMessage.bundle.getString("from");
            String to = remoteMessage.bundle.getString("google.to");
            long sendTime = 0l;
            Object timestamp = remoteMessage.bundle.get("google.sent_time");
            if (timestamp instanceof Long)
            {
                sendTime = ((Long)timestamp).longValue();
            }
            else if (timestamp instanceof String)
            {
                try
                {
                    sendTime = Long.parseLong((String)timestamp);
                }
                catch (NumberFormatException e)
                {
                    Objects.toString(timestamp);
                }
            }

            String id = remoteMessage.bundle.getString("google.message_id");
            if (id == null)
            {
                id = remoteMessage.bundle.getString("message_id");
            }

            String type = remoteMessage.bundle.getString("message_type");

            // Build the data map from the plain string entries of the bundle
            if (remoteMessage.data == null)
            {
                BaseBundle data = remoteMessage.bundle;
                androidx.collection.ArrayMap<String, String> arrayMap = new androidx.collection.ArrayMap<>();
                for (String key : data.keySet())
                {
                    Object value = data.get(key);
                    if (value instanceof String)
                    {
                        String strValue = (String) value;
                        // Only String values reach this check, and reserved keys are skipped, so a
                        // bundle {from: "x", score: "5", gcm.n.e: "1", count: 3} yields {score:
                        // "5"}.
                        if (key.startsWith("google.")
                            || key.startsWith("gcm.")
                            || key.equals("from")
                            || key.equals("message_type")
                            || key.equals("collapse_key")) {
                            continue;
                        }
                        arrayMap.put(key, strValue);
                    }
                }
                // Saved on the message so later reads of its data share this map rather than
                // rebuilding it.
                remoteMessage.data = arrayMap;
            }

            androidx.collection.ArrayMap<String, String> payload = remoteMessage.data;
            for (String key : payload.keySet())
            {
                String value = payload.getOrDefault(key, null);
            }

            String msg = notification.getBody();
            Context ctx = this;
            new Intent(Intent.ACTION_MAIN)
                    .setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

            // Posts on the "push" channel; on Android 8.0 and later the system shows the
            // notification only if a channel with that id has been created.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "push");
            // The small status-bar icon is set on the wrapped Notification object directly rather
            // than through a builder setter.
            builder.mNotification.icon = R.mipmap.notification_icon;
            builder.mLargeIcon = BitmapFactory.decodeResource(
                    ctx.getResources(),
                    R.mipmap.ic_launcher
            );
            builder.setContentTitle(notification.getTitle());
            builder.setContentText(msg);
            // Zero equals NotificationCompat.PRIORITY_DEFAULT, the priority used on systems older
            // than notification channels.
            builder.mPriority = 0;
            // The collapsed view shows the body as one line of content text; BigTextStyle lets the
            // full body show when the user expands it.
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.bigText(msg);
            builder.setStyle(style);
            // With auto-cancel the notification is removed from the shade once the user taps it.
            builder.setAutoCancel(true);

            // Every notification is posted with id 0, so a new push replaces any earlier one still
            // showing instead of adding a second entry.
            NotificationManagerCompat.from(ctx).notify(0, builder.build());
        }
    }

    /**
     * Server notices that pending messages were dropped are ignored; nothing is resynced or shown.
     */
    @Override
    public final void onDeletedMessages()
    {
    }

    /**
     * Bound to a native library; calling it before that library is loaded throws
     * UnsatisfiedLinkError.
     */
    public static native void nativeTokenObtained(String token);
}
