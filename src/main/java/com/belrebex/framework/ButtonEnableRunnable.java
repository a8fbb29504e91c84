/*
 * Enables or disables one dialog button, numbered from 1, by updating its stored info and, when
 * views exist, the Button itself.
 */
package com.belrebex.framework;

import android.widget.Button;

import com.belrebex.framework.fragments.CommonDialogFragment;

import java.util.Objects;

public final class ButtonEnableRunnable implements Runnable {

    public final CommonDialogFragment fragment;
    public final int index;
    public final boolean enabled;

    @Override
    public final void run() {
        int index = this.index;

        byte[] encodedBytes = FeralGameActivity.encodedBytes;

        Objects.requireNonNull(fragment);

        // Button numbers start at 1
        index = index - 1;
        // Out-of-range numbers and empty slots change nothing; number 0 becomes slot -1 and is
        // ignored.
        if (index < 0 || index >= fragment.buttonInfos.length || fragment.buttonInfos[index] == null) {
            return;
        }

        // The stored flag changes even when no button views exist yet.
        fragment.buttonInfos[index].enabled = enabled;

        Button[] views = fragment.buttonViews;
        if (views == null || views.length <= index) {
            return;
        }

        Button view = views[index];
        view.setEnabled(enabled);
        // Disabled buttons are drawn at half opacity.
        view.setAlpha(enabled ? 1.0f : 0.5f);
    }

    public ButtonEnableRunnable(CommonDialogFragment fragment, int index, boolean enabled) {
        this.fragment = fragment;
        this.index = index;
        this.enabled = enabled;
    }
}
