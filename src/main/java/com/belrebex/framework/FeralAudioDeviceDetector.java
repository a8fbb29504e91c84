/*
 * Turns platform audio events into two listener calls: onExternalAudioChanged for headset and
 * Bluetooth broadcasts, and onAudioFocusChanged for focus grants and changes. onReceive filters
 * broadcasts by action, and the external flag comes either from the event itself or from a scan of
 * the current output devices by isExternalAudioConnected. The focus request is built once and
 * reused, with this object as its change listener.
 */
package com.belrebex.framework;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

import androidx.annotation.Keep;

/**
 * Reports headset and Bluetooth audio devices coming and going, and the game's audio focus. The
 * activity registers it for the headset and Bluetooth broadcasts while resumed.
 */
public final class FeralAudioDeviceDetector extends BroadcastReceiver implements AudioManager.OnAudioFocusChangeListener
{
    /** Receives the audio changes; the activity passes them to the engine. */
    public interface AudioDeviceListener
    {
        void onExternalAudioChanged(boolean connected, boolean isExternal);

        void onAudioFocusChanged(boolean audioFocus);
    }

    public final Activity activity;
    public final AudioDeviceListener listener;
    public final AudioManager audioManager;
    public boolean registered;
    /**
     * Built on the first requestAudioFocus and kept, so every later request uses the same object
     * and the same change listener.
     */
    public AudioFocusRequest focusRequest;

    public FeralAudioDeviceDetector(Activity activity, AudioDeviceListener listener)
    {
        this.activity = activity;
        this.listener = listener;
        this.audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    /** Asks for game audio focus; a granted request counts as gaining it. */
    @Keep
    public void requestAudioFocus()
    {
        if (this.focusRequest == null)
        {
            this.focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build())
                    .setOnAudioFocusChangeListener(this)
                    .build();
        }
        // Only an immediate grant is reported; a failed or delayed request leaves the listener
        // untouched until a later focus change arrives.
        if (this.audioManager.requestAudioFocus(this.focusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
        {
            this.listener.onAudioFocusChanged(true);
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange)
    {
        // Every change other than a full gain, including transient losses and ducking, is reported
        // as focus lost.
        this.listener.onAudioFocusChanged(focusChange == AudioManager.AUDIOFOCUS_GAIN);
    }

    /** True when a wired headset, USB headset or Bluetooth audio output is present. */
    @Keep
    public boolean isExternalAudioConnected()
    {
        // Returns on the first matching output, so one headset among many devices is enough;
        // speakers and other types are skipped.
        for (AudioDeviceInfo device : this.audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS))
        {
            switch (device.getType())
            {
                case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                case AudioDeviceInfo.TYPE_USB_HEADSET:
                case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
                case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();
        final boolean connected;
        if ("android.intent.action.HEADSET_PLUG".equals(action))
        {
            // The sticky broadcast delivered at registration is the current state, not a change.
            if (isInitialStickyBroadcast())
            {
                return;
            }
            // A missing state extra defaults to 0, so it counts as unplugged.
            connected = intent.getIntExtra("state", 0) == 1;
            // On unplug the device list is scanned, so isExternal stays true if, for example,
            // Bluetooth audio is still connected.
            this.listener.onExternalAudioChanged(connected, connected || this.isExternalAudioConnected());
            return;
        }
        if ("android.bluetooth.device.action.ACL_CONNECTED".equals(action))
        {
            connected = true;
        }
        else if ("android.bluetooth.device.action.ACL_DISCONNECTED".equals(action))
        {
            connected = false;
        }
        else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)
                && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF)
        {
            connected = false;
        }
        else
        {
            return;
        }
        // For Bluetooth events connected comes from the action alone, while isExternal reflects
        // the outputs present now.
        this.listener.onExternalAudioChanged(connected, this.isExternalAudioConnected());
    }
}
