// Part of the engine stand-in (the native library is not rebuilt): MainActivity has no natives of its
// own; shadowing it makes Robolectric instrument the class, so its System.loadLibrary of the engine
// library does nothing and the FeralGameActivity natives reach ShadowFeralGameActivity.
package com.belrebex.engine;

import com.belrebex.medieval2_android.MainActivity;

import org.robolectric.annotation.Implements;

@Implements(value = MainActivity.class, isInAndroidSdk = false)
public class ShadowMainActivity extends ShadowFeralGameActivity
{
}
