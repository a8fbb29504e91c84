// Stand-in for AndroidX Core's NotificationManagerCompat (androidx.core.app), which no registry serves:
// from(Context) and notify, on the platform NotificationManager.
package androidx.core.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public final class NotificationManagerCompat
{
    public final NotificationManager manager;

    private NotificationManagerCompat(Context context)
    {
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static NotificationManagerCompat from(Context context)
    {
        return new NotificationManagerCompat(context);
    }

    public void notify(int id, Notification notification)
    {
        // Posts directly; the library may use a side channel on old APIs.
        this.manager.notify(id, notification);
    }
}
