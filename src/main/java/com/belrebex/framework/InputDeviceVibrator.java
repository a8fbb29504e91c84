/*
 * Looks up the vibrator of the input device with the given id and records once whether it can
 * vibrate at all.
 */
package com.belrebex.framework;

import android.os.Vibrator;
import android.view.InputDevice;

public final class InputDeviceVibrator {

    public final Vibrator vibrator;

    public final boolean hasVibrator;

    public InputDeviceVibrator(int deviceId) {
        this.vibrator = InputDevice.getDevice(deviceId).getVibrator();
        this.hasVibrator = vibrator.hasVibrator();
        vibrator.hasAmplitudeControl();
    }
}
