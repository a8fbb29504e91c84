// Part of the engine stand-in (the native library is not rebuilt): every native method of
// FeralGameActivity, recorded and answered plainly (a release build; strings come back unreplaced).
// Where the Java side hands the licence check to the engine, this does only that hand-off: it binds
// the licensing service for the LicenseChecker it receives and forwards each check to it.
package com.belrebex.engine;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.LicenseChecker;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = FeralGameActivity.class, isInAndroidSdk = false)
public class ShadowFeralGameActivity extends ShadowNativeActivity
{
    @Implementation
    protected static void nativeAudiofocusChanges(boolean var0)
    {
        EngineCalls.record("nativeAudiofocusChanges", var0);
    }

    @Implementation
    protected static boolean nativeDialogComplete(int var0, int var1, int var2, Object[] var3)
    {
        EngineCalls.record("nativeDialogComplete", var0, var1, var2, var3);
        return false;
    }

    @Implementation
    protected static boolean nativeDialogCompleteCustom(int layoutId, String jsonData)
    {
        EngineCalls.record("nativeDialogCompleteCustom", layoutId, jsonData);
        return false;
    }

    @Implementation
    protected static void nativeDownloadURL(String var0, String var1)
    {
        EngineCalls.record("nativeDownloadURL", var0, var1);
    }

    @Implementation
    protected static void nativeEventKeyboardCheckVisibility(int var0, int var1, int var2, int var3)
    {
        EngineCalls.record("nativeEventKeyboardCheckVisibility", var0, var1, var2, var3);
    }

    @Implementation
    protected static void nativeEventKeyboardClosed()
    {
        EngineCalls.record("nativeEventKeyboardClosed");
    }

    @Implementation
    protected static void nativeExternalAudioChanges(boolean var0, boolean var1)
    {
        EngineCalls.record("nativeExternalAudioChanges", var0, var1);
    }

    @Implementation
    protected static boolean nativeGetBuildType()
    {
        EngineCalls.record("nativeGetBuildType");
        return true;
    }

    @Implementation
    protected static void nativeGooglePlayConnected(String var0)
    {
        EngineCalls.record("nativeGooglePlayConnected", var0);
    }

    @Implementation
    protected static void nativeLowMemory()
    {
        EngineCalls.record("nativeLowMemory");
    }

    @Implementation
    protected static void nativeOnKeyboardConnected()
    {
        EngineCalls.record("nativeOnKeyboardConnected");
    }

    @Implementation
    protected static void nativeOnKeyboardDisconnected()
    {
        EngineCalls.record("nativeOnKeyboardDisconnected");
    }

    @Implementation
    protected static void nativeOnMouseConnected()
    {
        EngineCalls.record("nativeOnMouseConnected");
    }

    @Implementation
    protected static void nativeOnMouseDisconnected()
    {
        EngineCalls.record("nativeOnMouseDisconnected");
    }

    @Implementation
    protected static void nativeOverlayUpdated(boolean var0)
    {
        EngineCalls.record("nativeOverlayUpdated", var0);
    }

    @Implementation
    protected static void nativePerformNotchCalibration(Object var0)
    {
        EngineCalls.record("nativePerformNotchCalibration", var0);
        if (var0 instanceof LicenseChecker)
        {
            LicenceHandOff.bind((LicenseChecker) var0);
        }
    }

    @Implementation
    protected static void nativeSendEmailComplete()
    {
        EngineCalls.record("nativeSendEmailComplete");
    }

    @Implementation
    protected static boolean nativeSetDialogsOpen(boolean var0)
    {
        EngineCalls.record("nativeSetDialogsOpen", var0);
        return false;
    }

    @Implementation
    protected static void nativeSetGoogleDriveEnabled(boolean var0)
    {
        EngineCalls.record("nativeSetGoogleDriveEnabled", var0);
    }

    @Implementation
    protected static void nativeSetIntentData(String var0)
    {
        EngineCalls.record("nativeSetIntentData", var0);
    }

    @Implementation
    protected static int nativeSetNotchSizeOverride(int var0)
    {
        EngineCalls.record("nativeSetNotchSizeOverride", var0);
        return 0;
    }

    @Implementation
    protected static void nativeShareContentComplate()
    {
        EngineCalls.record("nativeShareContentComplate");
    }

    @Implementation
    protected static void nativeStartupComplete(int var0, boolean var1, boolean var2, boolean var3)
    {
        EngineCalls.record("nativeStartupComplete", var0, var1, var2, var3);
    }

    @Implementation
    protected static void nativeStartupState(long var0, Object var2)
    {
        EngineCalls.record("nativeStartupState", var0, var2);
        if (var2 != null)
        {
            LicenceHandOff.forward(var0, var2);
        }
    }

    @Implementation
    protected static String nativeStringReplace(String var0)
    {
        EngineCalls.record("nativeStringReplace", var0);
        return var0;
    }

    @Implementation
    protected static void nativeSystemUiVisibilityChange(int var0)
    {
        EngineCalls.record("nativeSystemUiVisibilityChange", var0);
    }

    @Implementation
    protected static void nativeTextInputComplete(boolean var0, String var1)
    {
        EngineCalls.record("nativeTextInputComplete", var0, var1);
    }

    @Implementation
    protected static String nativeTextInputUpdate(String var0, String var1, int var2, int var3, int var4)
    {
        EngineCalls.record("nativeTextInputUpdate", var0, var1, var2, var3, var4);
        return null;
    }
}
