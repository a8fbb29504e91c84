// Stand-in for AndroidX Core's WindowInsetsControllerCompat (androidx.core.view), which no registry serves:
// hide and setSystemBarsBehavior, with Impl30 on the platform WindowInsetsController of API 30+ and Impl20
// on the platform system UI visibility flags used before API 30.
package androidx.core.view;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

public abstract class WindowInsetsControllerCompat
{
    /** A swipe from the edge shows the hidden bars for a while. */
    public static final int BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE = 2;

    /** Hides the bars of the given WindowInsetsCompat.Type bits. */
    public abstract void hide(int types);

    /** Sets how the hidden bars come back. */
    public abstract void setSystemBarsBehavior(int behavior);

    public static final class Impl30 extends WindowInsetsControllerCompat
    {
        public final Window window;

        public Impl30(Window window)
        {
            this.window = window;
        }

        /** The compat type bits (1 status, 2 navigation, 4 caption) match the platform WindowInsets.Type bits. */
        @Override
        public void hide(int types)
        {
            final WindowInsetsController controller = this.window.getInsetsController();
            if (controller != null)
            {
                controller.hide(types);
            }
        }

        /** The compat BEHAVIOR_ values match the platform WindowInsetsController ones. */
        @Override
        public void setSystemBarsBehavior(int behavior)
        {
            final WindowInsetsController controller = this.window.getInsetsController();
            if (controller != null)
            {
                controller.setSystemBarsBehavior(behavior);
            }
        }
    }

    @SuppressWarnings("deprecation")
    public static final class Impl20 extends WindowInsetsControllerCompat
    {
        public final Window window;
        public final View view;

        public Impl20(Window window, View view)
        {
            this.window = window;
            this.view = view;
        }

        /** Status bars hide with the fullscreen flags, navigation bars with the hide-navigation flags. */
        @Override
        public void hide(int types)
        {
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if ((types & WindowInsetsCompat.Type.statusBars()) != 0)
            {
                flags |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            }
            if ((types & WindowInsetsCompat.Type.navigationBars()) != 0)
            {
                flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            }
            this.view.setSystemUiVisibility(this.view.getSystemUiVisibility() | flags);
        }

        /** Transient bars on a swipe are the sticky immersive mode, the one behaviour the project sets. */
        @Override
        public void setSystemBarsBehavior(int behavior)
        {
            this.view.setSystemUiVisibility((this.view.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_IMMERSIVE)
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
