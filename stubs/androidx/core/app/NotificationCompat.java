// Stand-in for AndroidX Core's NotificationCompat (androidx.core.app), which no registry serves: its Builder
// and BigTextStyle, building a platform Notification. As in the library, the Builder's mNotification holds the
// small icon, mLargeIcon the large icon, mContentIntent the tap intent and mPriority the priority.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;

public final class NotificationCompat
{
    private NotificationCompat()
    {
    }

    public static final class Builder
    {
        public final Context context;
        public final String channelId;
        public final Notification mNotification = new Notification();
        public Bitmap mLargeIcon;
        public PendingIntent mContentIntent;
        public int mPriority;
        public CharSequence title;
        public CharSequence text;
        public BigTextStyle style;
        public boolean autoCancel;

        public Builder(Context context, String channelId)
        {
            this.context = context;
            this.channelId = channelId;
        }

        public Builder setContentTitle(CharSequence title)
        {
            // Kept whole here; the library cuts titles and texts longer than 5120 characters.
            this.title = title;
            return this;
        }

        public Builder setContentText(CharSequence text)
        {
            this.text = text;
            return this;
        }

        public Builder setStyle(BigTextStyle style)
        {
            this.style = style;
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel)
        {
            this.autoCancel = autoCancel;
            return this;
        }

        /** Builds the notification for the channel given at construction. */
        @SuppressWarnings("deprecation")
        public Notification build()
        {
            // Always uses the platform channel constructor, present from API 26, where the library
            // also builds on older levels.
            final Notification.Builder builder = new Notification.Builder(this.context, this.channelId)
                    .setSmallIcon(this.mNotification.icon)
                    .setContentTitle(this.title)
                    .setContentText(this.text)
                    .setContentIntent(this.mContentIntent)
                    .setAutoCancel(this.autoCancel)
                    .setPriority(this.mPriority);
            if (this.mLargeIcon != null)
            {
                builder.setLargeIcon(Icon.createWithBitmap(this.mLargeIcon));
            }
            if (this.style != null)
            {
                builder.setStyle(new Notification.BigTextStyle().bigText(this.style.bigText));
            }
            return builder.build();
        }
    }

    public static final class BigTextStyle
    {
        public CharSequence bigText;

        public BigTextStyle bigText(CharSequence text)
        {
            this.bigText = text;
            return this;
        }
    }
}
