// Stand-in for AndroidX Core's OnApplyWindowInsetsListener (androidx.core.view), which no registry serves.
// FeralDisplayCutoutWatcher hands it each insets dispatch.
package androidx.core.view;

import android.view.View;

public interface OnApplyWindowInsetsListener
{
    WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets);
}
