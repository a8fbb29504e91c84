// Stands for AndroidX core's NotificationCompat.Builder (obfuscated v.j_2), building a platform
// Notification: s holds the small icon, h the large icon, g the tap intent, j the priority.
package v;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;

public final class j_2
{
    public final Context context;
    public final String channelId;
    public final Notification s = new Notification();
    public Bitmap h;
    public PendingIntent g;
    public int j;
    public CharSequence title;
    public CharSequence text;
    public i_2 style;
    public boolean autoCancel;

    public j_2(Context context, String channelId)
    {
        this.context = context;
        this.channelId = channelId;
    }

    public j_2 e(CharSequence title)
    {
        this.title = title;
        return this;
    }

    public j_2 d(CharSequence text)
    {
        this.text = text;
        return this;
    }

    public j_2 f(i_2 style)
    {
        this.style = style;
        return this;
    }

    public j_2 c(boolean autoCancel)
    {
        this.autoCancel = autoCancel;
        return this;
    }

    /** Builds the notification for the channel given at construction. */
    @SuppressWarnings("deprecation")
    public Notification a()
    {
        final Notification.Builder builder = new Notification.Builder(this.context, this.channelId)
                .setSmallIcon(this.s.icon)
                .setContentTitle(this.title)
                .setContentText(this.text)
                .setContentIntent(this.g)
                .setAutoCancel(this.autoCancel)
                .setPriority(this.j);
        if (this.h != null)
        {
            builder.setLargeIcon(Icon.createWithBitmap(this.h));
        }
        if (this.style != null)
        {
            builder.setStyle(new Notification.BigTextStyle().bigText(this.style.bigText));
        }
        return builder.build();
    }
}
