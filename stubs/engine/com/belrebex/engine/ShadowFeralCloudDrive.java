// Part of the engine stand-in (the native library is not rebuilt): the native method of FeralCloudDrive, through
// which a Drive folder sync reports its end (success or failure) to the engine. The call is only recorded.
package com.belrebex.engine;

import com.belrebex.framework.FeralCloudDrive;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FeralCloudDrive.class)
public class ShadowFeralCloudDrive
{
    @Implementation
    protected void nativeSyncCompleteCallback(boolean _wasSuccessful)
    {
        EngineCalls.record("nativeSyncCompleteCallback", _wasSuccessful);
    }
}
