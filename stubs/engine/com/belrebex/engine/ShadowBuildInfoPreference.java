// Part of the engine stand-in (the native library is not rebuilt): the native method of BuildInfoPreference,
// which asks the engine for its build description.
package com.belrebex.engine;

import com.belrebex.framework.layoutComponents.BuildInfoPreference;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPreference;

@Implements(BuildInfoPreference.class)
public class ShadowBuildInfoPreference extends ShadowPreference
{
    @Implementation
    protected static String nativeGetBuildInfo()
    {
        EngineCalls.record("nativeGetBuildInfo");
        return "";
    }
}
