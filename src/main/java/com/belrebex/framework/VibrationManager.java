/*
 * Picks the vibrator that the shared FeralVibration uses. With no input devices registered it uses
 * the system vibrator service; otherwise it uses the vibrator of one registered device and keeps
 * that device as activeDevice.
 */
package com.belrebex.framework;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

import java.util.HashMap;
import java.util.Map;

public final class VibrationManager implements FeralInputDeviceDetector.DeviceListener {
    public final Activity activity;
    public final FeralVibration vibration;
    public final HashMap devices;
    public InputDeviceVibrator activeDevice;

    public VibrationManager(Activity activity, FeralVibration vibration) {
        this.activity = activity;
        this.vibration = vibration;
        this.devices = new HashMap();
        this.activeDevice = null;
    }

    public final void applyVibration() {
        if (this.devices.isEmpty()) {
            this.vibration.setVibrator((Vibrator) this.activity.getSystemService(Context.VIBRATOR_SERVICE));
        } else {
            // Once a device is active it stays active; later calls with devices present do not
            // switch it.
            if (this.activeDevice == null) {
                // The device taken is whichever entry the HashMap iterates first, which need not
                // be the first one added.
                this.activeDevice = (InputDeviceVibrator) ((Map.Entry) this.devices.entrySet().iterator().next()).getValue();
                this.vibration.setVibrator(this.activeDevice.vibrator);
            }
        }
    }
}
