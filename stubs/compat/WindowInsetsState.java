// Stands for AndroidX core's WindowInsetsCompat (androidx.core.view), which no registry serves; a small
// wrapper over the platform WindowInsets with the one query the project makes.
package compat;

import android.os.Build;
import android.view.WindowInsets;

public final class WindowInsetsState
{
    public final WindowInsets insets;

    public WindowInsetsState(WindowInsets insets)
    {
        this.insets = insets;
    }

    /**
     * The mask uses the compat type bits: 1 status bars, 2 navigation bars, 4 caption bar, which
     * match the platform WindowInsets.Type bits. Before API 30 the system window insets and the
     * hide flags stand in for visibility.
     */
    public boolean isVisible(int typeMask)
    {
        if (Build.VERSION.SDK_INT >= 30)
        {
            return this.insets.isVisible(typeMask);
        }
        return this.insets.getSystemWindowInsetTop() > 0 && (typeMask & 1) != 0
                || (this.insets.getSystemWindowInsetBottom() > 0 || this.insets.getSystemWindowInsetRight() > 0
                    || this.insets.getSystemWindowInsetLeft() > 0) && (typeMask & 2) != 0;
    }
}
