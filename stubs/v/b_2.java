// Stands for AndroidX core's ActivityCompat (obfuscated v.b_2): b is requestPermissions, b_3.c is
// shouldShowRequestPermissionRationale, both on the platform Activity API.
package v;

import android.app.Activity;

public final class b_2
{
    private b_2()
    {
    }

    public static void b(Activity activity, String[] permissions, int requestCode)
    {
        activity.requestPermissions(permissions, requestCode);
    }

    public static final class b_3
    {
        private b_3()
        {
        }

        public static boolean c(Activity activity, String permission)
        {
            return activity.shouldShowRequestPermissionRationale(permission);
        }
    }
}
