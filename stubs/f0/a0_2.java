// Stands for AndroidX core's WindowInsetsControllerCompat.Impl20 (obfuscated f0.a0_2), written on the
// platform system UI visibility flags used before API 30.
package f0;

import android.view.View;
import android.view.Window;

@SuppressWarnings("deprecation")
public final class a0_2 extends b6.l_2
{
    public final Window window;
    public final View view;

    public a0_2(Window window, View view)
    {
        this.window = window;
        this.view = view;
    }

    @Override
    public void y()
    {
        this.view.setSystemUiVisibility(this.view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @Override
    public void r()
    {
        this.view.setSystemUiVisibility((this.view.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_IMMERSIVE)
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
