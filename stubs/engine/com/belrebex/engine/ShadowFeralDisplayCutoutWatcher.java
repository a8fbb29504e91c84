// Part of the engine stand-in (the native library is not rebuilt): the native method through which
// FeralDisplayCutoutWatcher reports the display cutouts to the engine. The call is only recorded.
package com.belrebex.engine;

import com.belrebex.framework.FeralDisplayCutoutWatcher;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = FeralDisplayCutoutWatcher.class, isInAndroidSdk = false)
public class ShadowFeralDisplayCutoutWatcher
{
    @Implementation
    protected static void nativeSetCutouts(int count, float[] left, float[] top, float[] right, float[] bottom)
    {
        EngineCalls.record("nativeSetCutouts", count, left, top, right, bottom);
    }
}
