// Part of the engine stand-in (the native library is not rebuilt): the native method of FeralCloudMessagingService,
// through which the engine receives the push messaging token.
package com.belrebex.engine;

import com.belrebex.framework.firebase.FeralCloudMessagingService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowService;

@Implements(FeralCloudMessagingService.class)
public class ShadowFeralCloudMessagingService extends ShadowService
{
    @Implementation
    protected static void nativeTokenObtained(String token)
    {
        EngineCalls.record("nativeTokenObtained", token);
    }
}
