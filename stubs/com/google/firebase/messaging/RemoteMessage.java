// Stand-in for Firebase messaging's RemoteMessage (com.google.firebase.messaging), which Maven Central does not
// serve: a delivered message's extras, with the data map and notification made from them when first asked for.
package com.google.firebase.messaging;

import android.os.Bundle;

public final class RemoteMessage
{
    /** The message extras as delivered. */
    public final Bundle d;
    /** The data map, once built. */
    public androidx.collection.ArrayMap<String, String> e;
    /** The notification part, once built. */
    public Notification f;

    public RemoteMessage(Bundle extras)
    {
        this.d = extras;
    }

    /** The notification part of a message. */
    public static final class Notification
    {
        /** The title. */
        public final String a;
        /** The body text. */
        public final String b;

        public Notification(NotificationParams params)
        {
            this.a = params.a("title");
            this.b = params.a("body");
        }
    }
}
