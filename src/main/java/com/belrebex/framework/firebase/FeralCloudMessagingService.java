package com.belrebex.framework.firebase;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.BaseBundle;

import androidx.annotation.Keep;

import com.belrebex.framework.TaskDispatcher;
import com.belrebex.medieval2_android.R;
import com.google.android.gms.common.annotation.KeepName;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.NotificationParams;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.messaging.c_2;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import j4.d_2;

import java.util.Objects;

import u4.a_2;

import v.n_2;

@KeepName
public class FeralCloudMessagingService extends FirebaseMessagingService
{
    public static final int ZERO_FLAGS = 0;

    @Keep
    public static void requestToken()
    {
        c_2 sharedState = FirebaseMessaging.o;
        FirebaseMessaging instance;
        synchronized (FirebaseMessaging.class)
        {
            instance = FirebaseMessaging.getInstance(d_2.c());
        }

        // Request the current messaging token and attach the completion listener
        a_2 tokenProvider = instance.b;
        Task tokenTask;
        // Both branches yield a task, so the same completion listener is attached whether the
        // token comes from the provider or from the completion source filled on instance.h.
        if (tokenProvider != null)
        {
            tokenTask = tokenProvider.b();
        }
        else
        {
            TaskCompletionSource completionSource = new TaskCompletionSource<>();
            instance.h.execute(new TaskDispatcher(instance, completionSource, 5));
            tokenTask = completionSource.getTask();
        }
        tokenTask.addOnCompleteListener(TokenCompleteListener.INSTANCE);
    }

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage)
    {
        // The notification is built once, and only when the bundle passes NotificationParams.l; if
        // it fails, f stays null and the message shows nothing.
        if (remoteMessage.f == null &&
                NotificationParams.l(remoteMessage.d))
        {
            remoteMessage.f = new RemoteMessage
                    .Notification(new NotificationParams(remoteMessage.d));
        }

        RemoteMessage.Notification notification = remoteMessage.f;
        if(notification != null)
        {
            String from = remoteMessage.d.getString("from");
            String to = remoteMessage.d.getString("google.to");
            // Send time stays 0 when the timestamp is missing, has another type, or is a string
            // that doesn't parse, such as "abc".
            long sendTime = 0l;
            Object timestamp = remoteMessage.d.get("google.sent_time");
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

            String id = remoteMessage.d.getString("google.message_id");
            // Falls back to the unprefixed key; id can still end up null.
            if (id == null)
            {
                id = remoteMessage.d.getString("message_id");
            }

            String type = remoteMessage.d.getString("message_type");

            // Build the data map from the plain string entries of the bundle
            if (remoteMessage.e == null)
            {
                BaseBundle data = remoteMessage.d;
                androidx.collection.ArrayMap<String, String> arrayMap = new androidx.collection.ArrayMap<>();
                for (String key : data.keySet())
                {
                    Object value = data.get(key);
                    if (value instanceof String)
                    {
                        String strValue = (String) value;
                        // Reserved keys are dropped, as are non-string values, so {"score":"5",
                        // "google.ttl":"60", "from":"x"} yields {"score":"5"}.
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
                // Stored on the message, so later reads reuse this map instead of rebuilding it.
                remoteMessage.e = arrayMap;
            }

            androidx.collection.ArrayMap<String, String> payload = remoteMessage.e;
            for (String key : payload.keySet())
            {
                String value = payload.getOrDefault(key, null);
            }

            String msg = notification.b;
            Context ctx = this;
            new Intent(Intent.ACTION_MAIN)
                    .setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

            // The posted notification goes to the "push" channel.
            v.j_2 builder = new v.j_2(this, "push");
            builder.s.icon = R.mipmap.notification_icon;
            builder.h = BitmapFactory.decodeResource(
                    ctx.getResources(),
                    R.mipmap.ic_launcher
            );
            builder.e(notification.a);
            builder.d(msg);
            builder.j = 0;
            v.i_2 style = new v.i_2();
            // Uses the same body text as the content line, so the expanded view shows the full
            // message.
            style.d(msg);
            builder.f(style);
            builder.c(true);

            new n_2(ctx).a(0, builder.a());
        }
    }

    @Override
    public final void onDeletedMessages()
    {
    }

    public static native void nativeTokenObtained(String token);
}
