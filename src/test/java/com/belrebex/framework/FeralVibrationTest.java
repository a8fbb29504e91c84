package com.belrebex.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeralVibrationTest
{
    @Test
    public void vibratorOfTheActivityIsUsedAndBadPeriodsAreIgnored()
    {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new FeralVibration(activity);
        assertTrue(FeralVibration.isSupported());

        FeralVibration.setVibrationPeriod(40);
        FeralVibration.setVibrationPeriod(0);
        FeralVibration.setVibrationPeriod(-5);
        assertEquals(40, FeralVibration.vibrationPeriod);
    }
}
