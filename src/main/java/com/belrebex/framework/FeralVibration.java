/*
 * Drives the device vibrator through one shared instance and a single timer that ticks every
 * vibrationPeriod milliseconds. vibrate feeds a repeating amplitude task, which keeps the highest
 * level requested since the last tick and plays it on the next tick. vibratePattern plays the part
 * of a pattern that fits the current tick at once and schedules the rest on the same period.
 * stopVibrate queues a cancel task that shuts down the timer and vibrator and then drops the
 * timer, so the next call creates a new one through ensureTimer. The static settings and
 * lastRunTime are shared by every task.
 */
package com.belrebex.framework;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.AudioAttributes;
import android.os.VibrationEffect;
import android.os.Vibrator;

import androidx.annotation.Keep;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.IntStream;

class FeralVibration
{
    /**
     * Tick length in milliseconds for the timer. It is also the number of pattern entries a
     * WaveformTask plays per run.
     */
    public static int vibrationPeriod = 100;
    public static boolean forceNoAmplitude = true;

    public static abstract class VibrationTask extends TimerTask
    {
        public final Vibrator vibrator;
        public final AudioAttributes attributes;
        public final boolean amplitudeControl;

        public VibrationTask(Vibrator vibrator, AudioAttributes attributes)
        {
            this.vibrator = vibrator;
            this.attributes = attributes;

            // Amplitude is treated as unavailable whenever forceNoAmplitude is set, even on
            // hardware that supports it. The vibrator must be non-null here.
            amplitudeControl = vibrator.hasAmplitudeControl() && !forceNoAmplitude;
        }
    }

    public static final class AmplitudeTask extends VibrationTask
    {
        /**
         * lastRunTime is static, so vibratePattern can line its chunks up with the tick of
         * whichever amplitude task ran last.
         */
        public static long lastRunTime, lastOutput;

        public final Object lock = new Object();

        /**
         * pendingLevel is -1 when no request is waiting; lastLevel starts at 0, meaning nothing is
         * playing.
         */
        public int lastLevel, pendingLevel = -1;

        public AmplitudeTask(Vibrator vibrator, AudioAttributes attributes)
        {
            super(vibrator, attributes);
        }

        @Override
        public final boolean cancel()
        {
            // Records a zero request under the lock before the task is stopped from running again.
            synchronized (lock)
            {
                pendingLevel = 0;
            }

            return super.cancel();
        }

        @Override
        public final void run()
        {
            lastRunTime = System.currentTimeMillis();

            int currentLevel = -1;

            // Takes the waiting request and clears it in one locked step, so a request written by
            // applyIntensity during the tick is either used now or kept for the next tick.
            synchronized (lock)
            {
                if (pendingLevel >= 0)
                {
                    currentLevel = pendingLevel;
                    pendingLevel = -1;
                }
            }

            // Acts only on a new request that differs from the last one played; repeats of the
            // same level leave the running effect alone.
            if (currentLevel >= 0 && currentLevel != lastLevel &&
                    (currentLevel > 0 || lastLevel > 0))
            {
                VibrationEffect effect = null;
                // The raw request is kept for the change test, whatever level is played for it.
                final int requestedLevel = currentLevel;

                // Levels from 1 to 32 produce no effect and fall through to vibrator.cancel.
                if (currentLevel > 32)
                {
                    if (currentLevel < 64)
                    {
                        // Levels 33 to 63 are scaled down towards zero: 48 becomes 48 × 16/32 =
                        // 24, and 40 becomes 40 × 8/32 = 10.
                        currentLevel = (int) ((currentLevel * 1.0f) *
                                ((currentLevel - 32) / 32.0f));
                    }

                    if (amplitudeControl || currentLevel == 255)
                    {
                        // Repeat index 0 loops the one-period waveform until another effect or a
                        // cancel replaces it.
                        effect = VibrationEffect.createWaveform(
                                new long[]{0L, vibrationPeriod},
                                new int[]{currentLevel, currentLevel},
                                0);
                    }
                    else
                    {
                        // Without amplitude control, emulate the level with a pulse of matching length
                        final int vibTime = (int) (vibrationPeriod * (currentLevel / 255.0f)),
                                stopTime = vibrationPeriod - vibTime,
                                startTime = (int) Math.floor(Math.random() * stopTime * 0.75);

                        effect = VibrationEffect.createWaveform(
                                new long[]{0, startTime, vibTime, stopTime - startTime},
                                new int[]{0, 0, 255, 0},
                                0);
                    }
                }

                if (effect != null)
                {
                    vibrator.vibrate(effect, attributes);
                }
                else
                {
                    vibrator.cancel();
                }

                // The level actually sent to the vibrator is kept apart, in lastOutput.
                lastLevel = requestedLevel;
                lastOutput = currentLevel;
            }
        }
    }

    public static final class CancelTask extends VibrationTask
    {
        public final Timer timer;

        /**
         * No audio attributes are needed because this task only stops things.
         */
        public CancelTask(Vibrator vibrator, Timer timer)
        {
            super(vibrator, null);
            this.timer = timer;
        }

        @Override
        public final void run()
        {
            // Stops the timer from inside its own task, so no later tick runs, then stops any
            // effect still playing.
            timer.cancel();
            vibrator.cancel();
        }
    }

    public static final class WaveformTask extends VibrationTask
    {
        public int[] amplitudes;
        public long[] durations;

        public WaveformTask(Vibrator vibrator, AudioAttributes attributes,
                            int[] amplitudes, long[] durations)
        {
            super(vibrator, attributes);

            this.amplitudes = amplitudes;
            this.durations = durations;
        }

        @Override
        public final void run()
        {
            final long[] dur;
            final int[] amps;

            // A pattern longer than vibrationPeriod entries is consumed in chunks: this run plays
            // the first vibrationPeriod entries and keeps the rest for the next tick. The last
            // chunk cancels the task after being played.
            if (durations.length > vibrationPeriod)
            {
                dur = Arrays.copyOfRange(durations, 0, vibrationPeriod);
                amps = Arrays.copyOfRange(amplitudes, 0, vibrationPeriod);

                durations = Arrays.copyOfRange(durations, vibrationPeriod, durations.length);
                amplitudes = Arrays.copyOfRange(amplitudes, vibrationPeriod, amplitudes.length);
            }
            else
            {
                dur = durations;
                amps = amplitudes;

                cancel();
            }

            if (amplitudeControl && !forceNoAmplitude)
            {
                // The chunk being played is boosted; the remainder is boosted when its turn comes.
                IntStream.range(0, amps.length).parallel().forEach(value ->
                {
                    if (amps[value] > 0)
                    {
                        // Boosts each non-zero amplitude three quarters of the way towards 255:
                        // 100 becomes 100 + 155 × 0.75 = 216.
                        amps[value] = (int) (amps[value] + ((255 - amps[value]) * 0.75));
                    }
                });
            }

            // Repeat index -1 plays the chunk once.
            vibrator.vibrate(VibrationEffect.createWaveform(dur, amps, -1));
        }
    }

    /**
     * Static calls use this reference, and each of them does nothing while it is null.
     */
    public static FeralVibration instance;

    public Vibrator vibrator;
    public AudioAttributes audioAttributes;
    public boolean enabled;

    public Timer timer;
    public AmplitudeTask task;

    /**
     * Must run before anything is scheduled, because stopVibrate leaves timer null.
     */
    public final void ensureTimer()
    {
        if (timer == null)
        {
            timer = new Timer("FeralVibration");
        }
    }

    public FeralVibration(final Activity activity)
    {
        instance = this;

        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        enabled = true;

        audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_GAME)
                .build();

        vibrator.hasVibrator();
        vibrator.hasAmplitudeControl();

        // Without vibration hardware the instance is withdrawn, so static calls do nothing until
        // setVibrator supplies a vibrator that has some.
        if (!isSupported())
        {
            instance = null;
        }
    }

    /**
     * Tears down everything tied to the old vibrator before switching. stopVibrate nulls the
     * timer, and ensureTimer then builds a fresh one for the new vibrator.
     */
    public final void setVibrator(final Vibrator vibrator)
    {
        if (this.vibrator != null && this.vibrator.hasVibrator())
        {
            this.vibrator.cancel();
        }

        if (task != null)
        {
            task.cancel();
            task = null;
        }

        if (timer != null)
        {
            timer.purge();
        }

        FeralVibration.stopVibrate();

        this.vibrator = vibrator;

        if (this.vibrator != null)
        {
            // A controller's vibrator makes vibration available even without a built-in one.
            if (this.vibrator.hasVibrator())
            {
                instance = this;
            }
            ensureTimer();
            // Starts a repeating amplitude task at level 0, so later calls only update its pending
            // level.
            applyIntensity(0);
        }
    }

    public final void applyIntensity(final int intensity)
    {
        if (enabled && vibrator != null)
        {
            // While a task exists, requests only raise its pending level, so the strongest request
            // within one tick wins. Calls of 40 and then 20 before a tick play 40.
            if (task != null && task.getClass().equals(AmplitudeTask.class))
            {
                synchronized (task.lock)
                {
                    if (intensity > task.pendingLevel)
                    {
                        task.pendingLevel = intensity;
                    }
                }
            }
            else
            {
                final AmplitudeTask newTask = new AmplitudeTask(vibrator, audioAttributes);

                if (task != null)
                {
                    // Cancelling the old task stops it from running again.
                    task.cancel();
                }

                synchronized (newTask.lock)
                {
                    if (intensity > newTask.pendingLevel)
                    {
                        newTask.pendingLevel = intensity;
                    }
                }

                task = newTask;
                // Runs at once and then every vibrationPeriod ms; the timer must be set, which
                // callers ensure with ensureTimer.
                timer.schedule(task, 0, vibrationPeriod);
            }
        }
    }

    @Keep
    public static void setForceNoAmplitude(boolean force)
    {
        forceNoAmplitude = force;
    }

    @Keep
    public static void setVibrationPeriod(int period)
    {
        // Zero or negative periods are ignored, because the tick length is used as a modulo
        // divisor and as the timer period.
        if (period > 0)
        {
            vibrationPeriod = period;
        }
    }

    @Keep
    public static boolean isSupported()
    {
        return instance != null && instance.vibrator != null &&
                instance.vibrator.hasVibrator();
    }

    @SuppressLint("NewApi")
    @Keep
    public static boolean isAmplitudeSupported()
    {
        // Reports the hardware's ability only; forceNoAmplitude does not affect the answer.
        return isSupported() && instance.vibrator.hasAmplitudeControl();
    }

    @Keep
    public static void vibrate(int intensity)
    {
        if (instance != null)
        {
            instance.ensureTimer();
            instance.applyIntensity(intensity);
        }
    }

    @Keep
    public static void vibratePattern(int[] amplitude, long[] duration)
    {
        if (instance != null)
        {
            instance.ensureTimer();

            if (instance.enabled && instance.vibrator != null)
            {
                // Play what fits into the rest of the current period now, the remainder on the period timer
                // The time since the last tick is taken within one period, so a stale or never set
                // lastRunTime still gives 1 to vibrationPeriod ms rather than a wrapped int.
                final int currentPeriod = (int) (vibrationPeriod -
                        (System.currentTimeMillis() - AmplitudeTask.lastRunTime) % vibrationPeriod),
                        firstPeriod = Math.min(duration.length, currentPeriod);

                // Nothing plays when duration is empty. amplitude and duration are expected to
                // pair up entry by entry.
                if (firstPeriod > 0)
                {
                    final int[] firstAmps = Arrays.copyOfRange(amplitude, 0, firstPeriod);
                    final long[] firstDurs = Arrays.copyOfRange(duration, 0, firstPeriod);
                    final WaveformTask first = new WaveformTask(instance.vibrator,
                            instance.audioAttributes, firstAmps, firstDurs);

                    // Delay 0 runs the first part once, as soon as the timer thread is free.
                    instance.timer.schedule(first, 0);

                    if (duration.length - firstPeriod > 0)
                    {
                        final int[] secondAmps = Arrays.copyOfRange(amplitude, firstPeriod,
                                amplitude.length);
                        final long[] secondDurs = Arrays.copyOfRange(duration, firstPeriod,
                                duration.length);
                        final WaveformTask second = new WaveformTask(instance.vibrator,
                                instance.audioAttributes, secondAmps, secondDurs);

                        instance.timer.schedule(second, currentPeriod, vibrationPeriod);
                    }
                }
            }
        }
    }

    @Keep
    public static void stopVibrate()
    {
        // The cancel is queued on the same timer, so tasks already due run first. Clearing the
        // references makes the next vibrate create a new timer and task.
        if (instance != null && instance.timer != null && instance.vibrator != null)
        {
            instance.timer.schedule(new CancelTask(instance.vibrator,
                    instance.timer), 0);

            instance.timer = null;
            instance.task = null;
        }
    }
}
