// Part of the engine stand-in (the native library is not rebuilt): the natives of FeralOffscreenWebView
// (the engine's property store behind the page's "feral" bridge, and the capture hand-off), recorded
// and answered plainly. It extends Robolectric's WebView shadow, which stands in for the browser engine.
package com.belrebex.engine;

import com.belrebex.framework.FeralOffscreenWebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(value = FeralOffscreenWebView.class, isInAndroidSdk = false)
public class ShadowFeralOffscreenWebView extends ShadowWebView
{
    @Implementation
    protected static String nativeGetPropertyValue(String subsystem, String property)
    {
        EngineCalls.record("nativeGetPropertyValue", subsystem, property);
        return null;
    }

    @Implementation
    protected static boolean nativeSetPropertyValue(String subsystem, String property, String val)
    {
        EngineCalls.record("nativeSetPropertyValue", subsystem, property, val);
        return false;
    }

    @Implementation
    protected static boolean nativeResetPropertyList()
    {
        EngineCalls.record("nativeResetPropertyList");
        return false;
    }

    @Implementation
    protected static boolean nativeRegisterProperty(String subsystem, String property, String type)
    {
        EngineCalls.record("nativeRegisterProperty", subsystem, property, type);
        return false;
    }

    @Implementation
    protected static boolean onCaptureDraw(Object target, int format)
    {
        EngineCalls.record("onCaptureDraw", target, format);
        return false;
    }
}
