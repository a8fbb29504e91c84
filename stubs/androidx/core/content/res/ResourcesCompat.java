// Stand-in for AndroidX Core's ResourcesCompat (not served by Maven Central): the one call the overlay
// makes, which on API 23 and later is the platform's own Resources.getColor(id, theme).
package androidx.core.content.res;

import android.content.res.Resources;

public final class ResourcesCompat
{
    private ResourcesCompat()
    {
    }

    public static int getColor(Resources res, int id, Resources.Theme theme)
    {
        return res.getColor(id, theme);
    }
}
