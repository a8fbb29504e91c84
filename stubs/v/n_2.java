// Stands for AndroidX core's NotificationManagerCompat (obfuscated v.n_2); a posts a notification.
package v;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public final class n_2
{
    public final NotificationManager manager;

    public n_2(Context context)
    {
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void a(int id, Notification notification)
    {
        this.manager.notify(id, notification);
    }
}
