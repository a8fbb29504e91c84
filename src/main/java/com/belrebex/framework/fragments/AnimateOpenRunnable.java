package com.belrebex.framework.fragments;

public final class AnimateOpenRunnable implements Runnable {
    public final boolean visible;

    @Override
    public void run() {
        if (overlay.started) {
            if (visible) {
                // Stops any running animation so it does not run alongside the open animation.
                overlay.overlayView.animate().cancel();
                overlay.showDialog();
                overlay.new OpenAnimation();
                overlay.opened = true;
                return;
            }
            overlay.new CloseAnimation();
            overlay.opened = false;
        } else if (!overlay.shown) {
            overlay.opened = true;
            overlay.showOverlay();
        }
    }

    public final FeralOverlay overlay;

    public AnimateOpenRunnable(FeralOverlay feralOverlay, boolean visible) {
        this.overlay = feralOverlay;
        this.visible = visible;
    }
}
