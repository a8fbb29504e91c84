// Stand-in for AndroidX Core's ContextCompat (androidx.core.content), which no registry serves:
// checkSelfPermission on the platform API.
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public final class ContextCompat
{
    private ContextCompat()
    {
    }

    /** 0 (PERMISSION_GRANTED) when the permission is held, -1 otherwise. */
    public static int checkSelfPermission(Context context, String permission)
    {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
