/*
 * Runs an offscreen WebView that loads local files with network loads blocked, and gives its page
 * script an object named "feral". That object's methods forward to static wrappers, which call
 * native code to read, write, register and reset named properties grouped by subsystem. Sizing is
 * done by hand through setSize, because the view sets its own bounds directly. captureDraw passes
 * a drawing target and a format to native code.
 */
package com.belrebex.framework;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Keep;

public class FeralOffscreenWebView extends WebView
{
    /**
     * width and height mirror the last size passed to setSize; the constructor starts them at 100.
     */
    public int width;
    public int height;

    public static final int FAILURE_CODE = 0;

    /**
     * One instance serves both as the page's client and as the script bridge. Each boolean from
     * native code becomes "success" or null, so script sees null on failure.
     */
    public static class WebViewInterface extends WebViewClient
    {
        @JavascriptInterface @Keep
        public String getPropertyValue(String subsystem, String property)
        {
            return FeralOffscreenWebView.getProperty(subsystem, property);
        }

        @JavascriptInterface @Keep
        public String setPropertyValue(String subsystem, String property, String val)
        {
            return (FeralOffscreenWebView.setProperty(subsystem, property, val) ? "success" : null);
        }

        @JavascriptInterface @Keep
        public String registerProperty(String subsystem, String property, String type)
        {
            return (FeralOffscreenWebView.addProperty(subsystem, property, type) ? "success" : null);
        }

        @JavascriptInterface @Keep
        public String resetPropertyList()
        {
            return (FeralOffscreenWebView.resetProperties() ? "success" : null);
        }

        @JavascriptInterface @Keep
        public String log(String msg)
        {
            // The message is not passed on anywhere; the call always answers "success".
            return "success";
        }

        /**
         * Load errors are dropped here, so a failed page load triggers no callback or state
         * change.
         */
        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {}
    }

    public FeralOffscreenWebView(Context context)
    {
        super(context);

        // JavaScript is on, file URLs may read other files and network loads are blocked. Zoom and
        // the wide viewport are off, so page pixels map straight onto view pixels.
        WebSettings settings = getSettings();
        settings.setAllowContentAccess(false);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(false);
        settings.setBlockNetworkLoads(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDatabaseEnabled(false);
        settings.setSupportZoom(false);
        settings.setLoadWithOverviewMode(false);
        settings.setUseWideViewPort(false);
        settings.setSafeBrowsingEnabled(false);

        // Always use a 1:1 mapping
        setInitialScale(100);
        // Gives the view a 100 by 100 size at once, so it has bounds before any caller resizes it.
        setSize(100, 100);

        final WebViewInterface wvi = new WebViewInterface();
        setWebViewClient(wvi);
        // Page script reaches the bridge as window.feral, for example
        // feral.getPropertyValue(subsystem, property).
        addJavascriptInterface(wvi, "feral");
        // Areas the page leaves unpainted stay transparent rather than white.
        setBackgroundColor(Color.TRANSPARENT);
    }

    public final void setSize(int w, int h)
    {
        // Existing layout params are edited in place, otherwise new ones are made; either way
        // setLayoutParams applies them again.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (null != params)
        {
            params.width = w;
            params.height = h;
        }
        else
        {
            params = new ViewGroup.LayoutParams(w, h);
        }
        setLayoutParams(params);
        width = w;
        height = h;
        // Sets the bounds to (0,0)-(w,h) directly, so the view has this size without waiting for a
        // measure and layout pass.
        layout(0, 0, w, h);
    }

    /**
     * The wrappers are static and call static native methods, so every instance reads and writes
     * the same property set.
     */
    public static String getProperty(String subsystem, String property)
    {
        return nativeGetPropertyValue(subsystem, property);
    }

    public static boolean setProperty(String subsystem, String property, String value)
    {
        return nativeSetPropertyValue(subsystem, property, value);
    }

    public static boolean resetProperties()
    {
        return nativeResetPropertyList();
    }

    public static boolean addProperty(String subsystem, String property, String type)
    {
        return nativeRegisterProperty(subsystem, property, type);
    }

    /**
     * Returns the native result unchanged; the meaning of target and format is set by the native
     * side.
     */
    public static boolean captureDraw(Object target, int format)
    {
        return onCaptureDraw(target, format);
    }

    /*
     * Native management
     */
    private static native String nativeGetPropertyValue(String subsystem, String property);

    private static native boolean nativeSetPropertyValue(String subsystem, String property,
            String val);

    private static native boolean nativeResetPropertyList();

    private static native boolean nativeRegisterProperty(String subsystem, String property,
            String type);

    private static native boolean onCaptureDraw(Object target, int format);
}
