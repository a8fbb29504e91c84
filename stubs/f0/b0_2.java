// Stands for AndroidX core's WindowInsetsControllerCompat.Impl30 (obfuscated f0.b0_2), written on the
// platform WindowInsetsController of API 30+.
package f0;

import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

public final class b0_2 extends b6.l_2
{
    public final Window window;

    public b0_2(Window window)
    {
        this.window = window;
    }

    @Override
    public void y()
    {
        final WindowInsetsController controller = this.window.getInsetsController();
        if (controller != null)
        {
            controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars() | WindowInsets.Type.captionBar());
        }
    }

    @Override
    public void r()
    {
        final WindowInsetsController controller = this.window.getInsetsController();
        if (controller != null)
        {
            controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }
    }
}
