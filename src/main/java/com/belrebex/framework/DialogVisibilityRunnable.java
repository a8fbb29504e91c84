/*
 * Shows or hides components of a dialog found by id. Each component whose type equals
 * componentType is changed, or only the one at array position componentIndex when that is not -1.
 * Hidden components are set to GONE, so they give up their layout space.
 */
package com.belrebex.framework;

import android.view.View;

import com.belrebex.framework.fragments.CommonDialogFragment;
import com.belrebex.framework.fragments.FeralCommonDialog;

public final class DialogVisibilityRunnable implements Runnable
{
    public final int dialogId;
    public final int componentType;
    public final int componentIndex;
    public final boolean visible;

    public DialogVisibilityRunnable(int dialogId, int componentType, int componentIndex, boolean visible)
    {
        this.dialogId = dialogId;
        this.componentType = componentType;
        this.componentIndex = componentIndex;
        this.visible = visible;
    }

    @Override
    public final void run()
    {
        final FeralCommonDialog dialog;
        final FeralCommonDialog.Component[] components;
        final byte[] bytes;

        bytes = FeralGameActivity.encodedBytes;
        dialog = (FeralCommonDialog) CommonDialogFragment.getInstance(this.dialogId);

        if (dialog != null)
        {
            final int visibility;
            int i;

            visibility = visible ? View.VISIBLE : View.GONE;
            // Starts at -1 and is incremented before the test, so i is the component's position in
            // the whole array, not among components of the wanted type. Example: componentIndex 2
            // affects components[2] only if its type matches.
            i = -1;
            components = dialog.components;

            for (final FeralCommonDialog.Component component : components)
            {
                i += 1;

                if (component.mType == componentType && (componentIndex == -1 || i == componentIndex))
                {
                    if (component.mView != null)
                    {
                        component.mView.setVisibility(visibility);
                    }
                }
            }
        }
    }
}
