// Stand-in for Firebase messaging's NotificationParams (com.google.firebase.messaging), which Maven Central does
// not serve: reads the notification part of a message's extras, keys "gcm.n.*" or the older "gcm.notification.*".
package com.google.firebase.messaging;

import android.os.Bundle;

public final class NotificationParams
{
    private final Bundle extras;

    public NotificationParams(Bundle extras)
    {
        this.extras = new Bundle(extras);
    }

    /** True when the extras carry the notification flag. */
    public static boolean isNotification(Bundle extras)
    {
        return "1".equals(read(extras, "e"));
    }

    /** The value of one notification key, e.g. "title" or "body". */
    public String getString(String key)
    {
        return read(extras, key);
    }

    private static String read(Bundle extras, String key)
    {
        String value = extras.getString("gcm.n." + key);
        return value != null ? value : extras.getString("gcm.notification." + key);
    }
}
