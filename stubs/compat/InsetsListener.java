// Stands for AndroidX core's OnApplyWindowInsetsListener (androidx.core.view), which no registry serves;
// the project names it compat.InsetsListener. FeralDisplayCutoutWatcher hands it each insets dispatch.
package compat;

import android.view.View;

public interface InsetsListener
{
    WindowInsetsState onApplyInsets(View v, WindowInsetsState insets);
}
