// Stands for AndroidX core's ContextCompat (obfuscated w.a_2); a is checkSelfPermission on the platform API.
package w;

import android.content.Context;
import android.os.Process;

public final class a_2
{
    private a_2()
    {
    }

    /** 0 (PERMISSION_GRANTED) when the permission is held, -1 otherwise. */
    public static int a(Context context, String permission)
    {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
