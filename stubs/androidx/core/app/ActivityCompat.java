// Stand-in for AndroidX Core's ActivityCompat (androidx.core.app), which no registry serves:
// requestPermissions and shouldShowRequestPermissionRationale, both on the platform Activity API.
package androidx.core.app;

import android.app.Activity;

public final class ActivityCompat
{
    private ActivityCompat()
    {
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode)
    {
        // Platform call only; the library also serves API levels below 23.
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission)
    {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
