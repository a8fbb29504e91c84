/*
 * Moves a FeralOverlay's slide position when run: a started overlay is shown and shifted, while
 * one not yet shown stores the offset before showOverlay is called.
 */
package com.belrebex.framework.fragments;

public final class AnimatePositionRunnable implements Runnable {
    public final float offset;

    @Override
    public void run() {
        if (overlay.started) {
            overlay.showDialog();
            // The offset counts from one screen width to the left, so offset 0 gives -screenWidth.
            overlay.setOffset(-overlay.screenWidth + offset);
        } else if (!overlay.shown) {
            overlay.slideOffset = offset;
            overlay.showOverlay();
        }
    }

    public final FeralOverlay overlay;

    public AnimatePositionRunnable(FeralOverlay feralOverlay, float offset) {
        this.overlay = feralOverlay;
        this.offset = offset;
    }
}
