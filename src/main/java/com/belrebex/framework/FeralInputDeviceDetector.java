/*
 * Listens to the input manager: each added device is recorded in deviceIds and pendingIds, and a
 * delayed check is posted to the main thread. Removal clears the id from every list and, only for
 * ids found in handledIds, reverses what the type handlers did. Keyboard and mouse counters fire
 * their listeners on the first connect and the last disconnect, and controllers with a vibrator
 * enter and leave the vibration manager. The static lock guards pendingIds, handledIds and
 * handledTypes.
 */
package com.belrebex.framework;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Handler;
import android.os.Looper;
import android.view.InputDevice;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Tracks keyboards, mice and game controllers while the activity is resumed and tracking is on.
 * A new device is checked after a short delay, so devices that appear and vanish at once are not
 * reported; each handled device is reported once, and its removal undoes what was reported.
 */
public final class FeralInputDeviceDetector implements InputManager.InputDeviceListener
{
    /** Receives the first keyboard connected and the last one removed. */
    public interface InputDeviceListener
    {
        void onKeyboardConnected();

        void onKeyboardDisconnected();
    }

    /** Receives the first mouse connected and the last one removed. */
    public interface InputConnectionListener
    {
        void onMouseConnected();

        void onMouseDisconnected();
    }

    /** Marks the part that chooses a game controller's vibrator. */
    public interface DeviceListener
    {
        void applyVibration();
    }

    /** How long a new device must stay before it is checked, in milliseconds. */
    public static final long CHECK_DELAY_MS = 100L;

    public static final Object lock = new Object();

    public final FeralGameActivity activity;
    public final InputManager inputManager;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Every id announced to onInputDeviceAdded and not yet removed, whatever its type;
     * refreshDevices uses it to avoid adding a device twice.
     */
    public final List<Integer> deviceIds = new ArrayList<>();
    public final List<Integer> pendingIds = new ArrayList<>();
    public final List<Integer> handledIds = new ArrayList<>();
    /**
     * Maps a handled id to the type it was counted as, so removal knows which counter or list to
     * undo.
     */
    public final HashMap<Integer, Integer> handledTypes = new HashMap<>();
    public InputDeviceListener inputEventListener;
    public InputConnectionListener inputStateListener;
    public VibrationManager vibrationManager;
    public boolean activityResumed = false;
    public boolean trackingEnabled = true;
    public boolean touchControlsForced = false;
    /**
     * Counts handled keyboards; the listener fires only on the steps from 0 to 1 and from 1 to 0,
     * so with two keyboards plugged in, unplugging one calls nothing.
     */
    public int keyboardCount;
    public int mouseCount;

    public FeralInputDeviceDetector(FeralGameActivity activity)
    {
        this.activity = activity;
        this.inputManager = (InputManager) activity.getSystemService(Context.INPUT_SERVICE);
    }

    /** Turning tracking off reports every device removed and stops listening, on the UI thread. */
    @Keep
    public void setTrackingEnable(boolean enable)
    {
        this.trackingEnabled = enable;
        this.activity.runOnUiThread(new ActivityTask(this, 4));
    }

    @Keep
    public boolean isMouseConnected()
    {
        return this.mouseCount > 0;
    }

    @Keep
    public boolean isKeyboardConnected()
    {
        return this.keyboardCount > 0;
    }

    /** Adds every present device that is not known yet. */
    public void refreshDevices()
    {
        // Picks up devices that arrived while not listening; each new one goes through the same
        // delayed path as a live addition.
        for (int id : this.inputManager.getInputDeviceIds())
        {
            if (!this.deviceIds.contains(id))
            {
                this.onInputDeviceAdded(id);
            }
        }
    }

    /** 1 physical alphabetic keyboard, 2 mouse or touchpad, 3 gamepad or joystick, 0 anything else. */
    public int getDeviceType(int deviceId)
    {
        final InputDevice device = InputDevice.getDevice(deviceId);
        if (device == null || device.isVirtual())
        {
            return 0;
        }
        // Checked first, so a controller that also reports keyboard or mouse sources is treated as
        // a controller.
        if (device.supportsSource(InputDevice.SOURCE_GAMEPAD) || device.supportsSource(InputDevice.SOURCE_JOYSTICK))
        {
            return 3;
        }
        if (device.supportsSource(InputDevice.SOURCE_MOUSE) || device.supportsSource(InputDevice.SOURCE_MOUSE_RELATIVE)
                || device.supportsSource(InputDevice.SOURCE_TOUCHPAD))
        {
            return 2;
        }
        // Only full alphabetic keyboards count; a device with a keyboard source of another
        // keyboard type gives 0.
        if (device.supportsSource(InputDevice.SOURCE_KEYBOARD) && device.getKeyboardType() == InputDevice.KEYBOARD_TYPE_ALPHABETIC)
        {
            return 1;
        }
        return 0;
    }

    public void handleTypeOne(int deviceId)
    {
        this.handledTypes.put(deviceId, 1);
        if (++this.keyboardCount == 1 && this.inputEventListener != null)
        {
            this.inputEventListener.onKeyboardConnected();
        }
    }

    public void handleTypeTwo(int deviceId)
    {
        this.handledTypes.put(deviceId, 2);
        if (++this.mouseCount == 1 && this.inputStateListener != null)
        {
            this.inputStateListener.onMouseConnected();
        }
    }

    /** A controller with a vibrator becomes a candidate for the game's vibration. */
    public void handleTypeThree(int deviceId)
    {
        this.handledTypes.put(deviceId, 3);
        // A vibrator wrapper is made for every controller, but it is kept only when the device has
        // a vibrator and a vibration manager is set.
        final InputDeviceVibrator vibrator = new InputDeviceVibrator(deviceId);
        if (vibrator.hasVibrator && this.vibrationManager != null)
        {
            this.vibrationManager.devices.put(deviceId, vibrator);
            this.vibrationManager.applyVibration();
        }
    }

    @Override
    public void onInputDeviceAdded(int deviceId)
    {
        this.deviceIds.add(deviceId);
        synchronized (lock)
        {
            this.pendingIds.add(deviceId);
        }
        // The handler runs on the main looper, so the check happens on the UI thread about 100 ms
        // later.
        this.handler.postDelayed(new InputDeviceCheckRunnable(this, deviceId), CHECK_DELAY_MS);
    }

    @Override
    public void onInputDeviceRemoved(int deviceId)
    {
        // Integer.valueOf makes this List.remove(Object); a plain int would remove by index
        // instead.
        this.deviceIds.remove(Integer.valueOf(deviceId));
        final Integer type;
        synchronized (lock)
        {
            this.pendingIds.remove(Integer.valueOf(deviceId));
            // A device still pending or never handled yields null, so a removal before the check
            // runs leaves the counters alone.
            type = this.handledIds.remove(Integer.valueOf(deviceId)) ? this.handledTypes.remove(deviceId) : null;
        }
        if (type == null)
        {
            return;
        }
        if (type == 1)
        {
            if (--this.keyboardCount == 0 && this.inputEventListener != null)
            {
                this.inputEventListener.onKeyboardDisconnected();
            }
        }
        else if (type == 2)
        {
            if (--this.mouseCount == 0 && this.inputStateListener != null)
            {
                this.inputStateListener.onMouseDisconnected();
            }
        }
        else if (this.vibrationManager != null)
        {
            // The manager keeps its chosen device until told otherwise, so a removed one is dropped here.
            final Object removed = this.vibrationManager.devices.remove(deviceId);
            // Compared by reference, so the active device is cleared only when it is the very
            // wrapper just removed.
            if (removed != null && removed == this.vibrationManager.activeDevice)
            {
                this.vibrationManager.activeDevice = null;
            }
            // Called after every controller removal, even when the device had no vibrator, so the
            // manager can choose again.
            this.vibrationManager.applyVibration();
        }
    }

    /**
     * Changes to a known device are ignored; its type is not checked again until it is removed and
     * added.
     */
    @Override
    public void onInputDeviceChanged(int deviceId)
    {
    }
}
