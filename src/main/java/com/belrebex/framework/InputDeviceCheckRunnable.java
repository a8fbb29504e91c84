/*
 * Handles one input device after a delay. Under the detector's lock it checks that the device is
 * still pending and not yet handled, then dispatches by the detector's type code. Type codes other
 * than 1, 2 or 3 are not marked handled, so a later check for the same id can try again.
 */
package com.belrebex.framework;

public final class InputDeviceCheckRunnable implements Runnable
{
    public final FeralInputDeviceDetector detector;
    public final int deviceId;

    public InputDeviceCheckRunnable(FeralInputDeviceDetector detectorIn, int deviceIn)
    {
        detector = detectorIn;
        deviceId = deviceIn;
    }

    @Override
    public final void run()
    {
        synchronized (FeralInputDeviceDetector.lock)
        {
            if (detector.pendingIds.contains(deviceId) &&
                !detector.handledIds.contains(deviceId))
            {
                switch (detector.getDeviceType(deviceId))
                {
                    case 1:
                        detector.handledIds.add(deviceId);
                        detector.handleTypeOne(deviceId);
                        break;

                    case 2:
                        detector.handledIds.add(deviceId);
                        detector.handleTypeTwo(deviceId);
                        break;

                    case 3:
                        detector.handledIds.add(deviceId);
                        detector.handleTypeThree(deviceId);
                        break;
                }
            }
            // The id leaves the pending list whether or not it was dispatched. Finding its index
            // first makes remove take a position; passing the int id straight to remove would be
            // read as a position, not a value.
            final int index = detector.pendingIds.indexOf(deviceId);
            if (index >= 0)
            {
                detector.pendingIds.remove(index);
            }
        }
    }
}
