// Part of the engine stand-in (the native library is not rebuilt): the native methods of the FeralNet tab's
// JavaScript bridge. The stand-in holds no properties: reads give null and writes report failure.
package com.belrebex.engine;

import com.belrebex.framework.fragments.FeralOverlay_FeralNet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FeralOverlay_FeralNet.class)
public class ShadowFeralOverlay_FeralNet
{
    @Implementation
    protected static String nativeGetPropertyValue(String id, String property)
    {
        EngineCalls.record("nativeGetPropertyValue", id, property);
        return null;
    }

    @Implementation
    protected static boolean nativeSetPropertyValue(String id, String property, String value)
    {
        EngineCalls.record("nativeSetPropertyValue", id, property, value);
        return false;
    }

    @Implementation
    protected static boolean nativeResetPropertyList()
    {
        EngineCalls.record("nativeResetPropertyList");
        return false;
    }

    @Implementation
    protected static boolean nativeRegisterProperty(String path, String value, String defaultValue)
    {
        EngineCalls.record("nativeRegisterProperty", path, value, defaultValue);
        return false;
    }
}
