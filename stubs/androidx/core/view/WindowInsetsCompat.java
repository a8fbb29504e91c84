// Stand-in for AndroidX Core's WindowInsetsCompat (androidx.core.view), which no registry serves; a small
// wrapper over the platform WindowInsets with the one query the project makes, and the Type bits it uses.
package androidx.core.view;

import android.os.Build;
import android.view.WindowInsets;

public final class WindowInsetsCompat
{
    public final WindowInsets insets;

    private WindowInsetsCompat(WindowInsets insets)
    {
        this.insets = insets;
    }

    /** Wraps the platform insets. */
    public static WindowInsetsCompat toWindowInsetsCompat(WindowInsets insets)
    {
        return new WindowInsetsCompat(insets);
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

    /** The insets type bits. */
    public static final class Type
    {
        private Type()
        {
        }

        public static int statusBars()
        {
            return 1;
        }

        public static int navigationBars()
        {
            return 2;
        }

        public static int captionBar()
        {
            return 4;
        }

        /** Status bars, navigation bars and caption bar. */
        public static int systemBars()
        {
            return statusBars() | navigationBars() | captionBar();
        }
    }
}
