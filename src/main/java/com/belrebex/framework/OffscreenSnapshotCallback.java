/*
 * Once the offscreen web view's visual state is ready, draws the view into a new ARGB bitmap and
 * passes it with the callback id to captureDraw.
 */
package com.belrebex.framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.webkit.WebView;

public final class OffscreenSnapshotCallback extends WebView.VisualStateCallback {

    public final FeralOffscreenWebView web;
    public final int callbackId;

    @Override
    public final void onComplete(long id) {
        // Adding 0.5 before the int cast rounds the size, so a width of 99.6 gives 100 pixels.
        Bitmap bitmap = Bitmap.createBitmap((int) (web.width + 0.5), (int) (web.height + 0.5), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        this.web.draw(canvas);
        FeralOffscreenWebView.captureDraw(bitmap, this.callbackId);
    }

    public OffscreenSnapshotCallback(FeralOffscreenWebView web, int callbackId) {
        this.web = web;
        this.callbackId = callbackId;
    }
}
