// Part of the engine stand-in (the native library is not rebuilt): the native methods of FeralSettingsScreen,
// through which the engine hands out and takes back the values of the settings pages.
package com.belrebex.engine;

import com.belrebex.framework.Utilities;
import com.belrebex.framework.fragments.FeralSettingsScreen;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FeralSettingsScreen.class)
public class ShadowFeralSettingsScreen
{
    /**
     * The engine's preference values by key. It starts empty, so every key is unknown (null) until a
     * settings page saves it or a test puts it (tests clear it first).
     */
    public static final Map<String, Utilities.VariantData> values = new ConcurrentHashMap<>();

    @Implementation
    protected static Utilities.VariantData[] nativeGetPreferenceValues(String[] keys, int[] types)
    {
        EngineCalls.record("nativeGetPreferenceValues", keys, types);
        final Utilities.VariantData[] result = new Utilities.VariantData[keys.length];
        for (int i = 0; i < keys.length; i++)
        {
            result[i] = keys[i] == null ? null : values.get(keys[i]);
        }
        return result;
    }

    @Implementation
    protected static void nativeSetPreferenceValues(String[] keys, Utilities.VariantData[] newValues, boolean restartRequired)
    {
        EngineCalls.record("nativeSetPreferenceValues", keys, newValues, restartRequired);
        for (int i = 0; i < keys.length; i++)
        {
            values.put(keys[i], newValues[i]);
        }
    }
}
