// Stand-in for Firebase messaging's RemoteMessage (com.google.firebase.messaging), which Maven Central does not
// serve: a delivered message's extras, with the data map and notification made from them when first asked for.
package com.google.firebase.messaging;

import android.os.Bundle;

public final class RemoteMessage
{
    /** The message extras as delivered. */
    public final Bundle bundle;
    /** The data map, once built. */
    public androidx.collection.ArrayMap<String, String> data;
    /** The notification part, once built. */
    public Notification notification;

    public RemoteMessage(Bundle extras)
    {
        this.bundle = extras;
    }

    /** The notification part of a message. */
    public static final class Notification
    {
        private final String title;
        private final String body;

        public Notification(NotificationParams params)
        {
            this.title = params.getString("title");
            this.body = params.getString("body");
        }

        /** The title. */
        public String getTitle()
        {
            return this.title;
        }

        /** The body text. */
        public String getBody()
        {
            return this.body;
        }
    }
}
