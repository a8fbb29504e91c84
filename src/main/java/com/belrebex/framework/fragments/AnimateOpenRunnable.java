/*
 * Applies a requested open or close state to a FeralOverlay when run: a started overlay is
 * switched at once, while one not yet shown just records the state and is then shown.
 */
package com.belrebex.framework.fragments;

public final class AnimateOpenRunnable implements Runnable {
    public final boolean visible;

    @Override
    public void run() {
        if (overlay.started) {
            if (visible) {
                overlay.overlayView.animate().cancel();
                overlay.showDialog();
                overlay.new OpenAnimationListener();
                overlay.opened = true;
                return;
            }
            // The close path sets up a CloseAnimationListener but, unlike the open path, neither
            // cancels the view's running animation nor calls showDialog.
            overlay.new CloseAnimationListener();
            overlay.opened = false;
        } else if (!overlay.shown) {
            // A close request before start only shows the overlay hidden, so it stays closed.
            overlay.opened = visible;
            overlay.showOverlay();
        }
    }

    public final FeralOverlay overlay;

    public AnimateOpenRunnable(FeralOverlay feralOverlay, boolean visible) {
        this.overlay = feralOverlay;
        this.visible = visible;
    }
}
