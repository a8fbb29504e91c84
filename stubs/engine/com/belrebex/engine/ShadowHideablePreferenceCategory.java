// Part of the engine stand-in (the native library is not rebuilt): the native method of
// HideablePreferenceCategory, which reads one of the engine's boolean preferences.
package com.belrebex.engine;

import com.belrebex.framework.Utilities;
import com.belrebex.framework.layoutComponents.HideablePreferenceCategory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPreference;

@Implements(HideablePreferenceCategory.class)
public class ShadowHideablePreferenceCategory extends ShadowPreference
{
    /** True only when the engine's preference store (ShadowFeralSettingsScreen.values) holds a true value. */
    @Implementation
    protected static boolean nativeGetPreferenceBool(String key)
    {
        EngineCalls.record("nativeGetPreferenceBool", key);
        final Utilities.VariantData value = key == null ? null : ShadowFeralSettingsScreen.values.get(key);
        return value != null && value.getBoolean();
    }
}
