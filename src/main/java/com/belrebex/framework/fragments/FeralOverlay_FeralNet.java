/*
 * Overlay tab whose nested WebViewClient subclass carries JavaScript-callable methods that
 * register, read, set and reset named properties through native functions. Each boolean native
 * result is turned into the string "success" or null for the script side; handleCommand and
 * onClick do nothing.
 */
package com.belrebex.framework.fragments;

import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Keep;

public class FeralOverlay_FeralNet extends FeralOverlay.TabFragment implements View.OnClickListener
{

    public static final int DEFAULT_CODE = 0;

    /**
     * Load errors reported to this client are ignored by the empty onReceivedError.
     */
    public class WebViewInterface extends WebViewClient
    {

		@JavascriptInterface
		@Keep
		public String registerProperty(String path, String value, String defaultValue)
        {
			// The script gets "success" when the native call returns true and null otherwise.
			return registerProperty2(path, value, defaultValue) ? "success" : null;
		}

		@JavascriptInterface
		@Keep
		public String setPropertyValue(final String id, String property, String value)
        {
            // HideOverlay goes on to native code like every other property.
            return setPropertyValue2(id, property, value) ? "success" : null;
        }

		@JavascriptInterface
		@Keep
		public String getPropertyValue(String id, String property)
        {
            // Passes the native string through unchanged.
            return getPropertyValue2(id, property);
        }

		@JavascriptInterface
		@Keep
		public String resetPropertyList()
		{
			return resetPropertyList2() ? "success" : null;
		}

		@JavascriptInterface
		@Keep
		public String log(String text)
		{
			// Discards the text and reports "success" every time.
			return "success";
		}

        @Override
        public final void onReceivedError(WebView webview, int error, String description, String url) {}

    }

    /**
     * Static wrappers, so the bridge methods reach native code without needing a fragment
     * instance.
     */
    public static String getPropertyValue2(String id, String property)
    {
        return nativeGetPropertyValue(id, property);
    }

    private static native String nativeGetPropertyValue(String id, String property);

    public static boolean setPropertyValue2(String id, String property, String value)
    {
        return nativeSetPropertyValue(id, property, value);
    }

    private static native boolean nativeSetPropertyValue(String id, String property, String value);

    public static boolean resetPropertyList2()
    {
        return nativeResetPropertyList();
    }

    private static native boolean nativeResetPropertyList();

    public static boolean registerProperty2(String path, String value, String defaultValue)
    {
        return nativeRegisterProperty(path, value, defaultValue);
    }

    private static native boolean nativeRegisterProperty(String path, String value, String defaultValue);

	@Override
	public final void handleCommand(int code, Object extra) {}

    @Override
    public final void onClick(View view) {}

}
