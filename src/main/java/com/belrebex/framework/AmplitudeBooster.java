/*
 * Adds the shared AmplitudeTask.lastOutput to one entry of the waveform's amplitudes, capping the
 * result at 255.
 */
package com.belrebex.framework;

import java.util.function.IntConsumer;

public final class AmplitudeBooster implements IntConsumer {

    public final FeralVibration.WaveformTask vibration;

    @Override
    public final void accept(int index) {
        // The sum is checked before it is stored, so 200 plus 80 stores 255, not 280.
        if (vibration.amplitudes[index] + FeralVibration.AmplitudeTask.lastOutput < 255L) {
            vibration.amplitudes[index] = (int)((long) vibration.amplitudes[index] + FeralVibration.AmplitudeTask.lastOutput);
        } else {
            vibration.amplitudes[index] = 255;
        }
    }

    public AmplitudeBooster(FeralVibration.WaveformTask vibration) {
        this.vibration = vibration;
    }
}
