// Part of the engine stand-in (the native library is not rebuilt): NativeActivity without its native
// loader. onCreate runs only Activity.onCreate, because NativeActivity's own onCreate loads the engine
// library, which needs a device; its other lifecycle calls go to natives that do nothing here.
package com.belrebex.engine;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity
{
    @RealObject
    private NativeActivity realNativeActivity;

    @Implementation
    protected void onCreate(Bundle savedInstanceState)
    {
        // Unlike NativeActivity.onCreate, this sets no content view and never takes the window's
        // surface or input queue.
        reflector(ActivityReflector.class, this.realNativeActivity).onCreate(savedInstanceState);
    }

    /** Reaches Activity's own onCreate, past NativeActivity's. */
    @ForType(Activity.class)
    interface ActivityReflector
    {
        @Direct
        void onCreate(Bundle savedInstanceState);
    }
}
