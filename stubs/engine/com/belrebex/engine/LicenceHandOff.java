// Part of the engine stand-in (the native library is not rebuilt): the engine's licence hand-off. The
// engine binds the licensing service for the LicenseChecker it receives, then sends each check (nonce and
// result listener) to the bound service; this class does only that. installLicensingServer() puts the
// licence server stand-in (which always refuses) in place of the Play Store's service.
package com.belrebex.engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.android.vending.licensing.LicensingServer;
import com.belrebex.framework.LicenseChecker;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

public final class LicenceHandOff
{
    /** The startup state under which LicenseChecker hands over the bound service's binder. */
    public static final long SERVICE_CONNECTED = 31507L;

    private static LicenseChecker checker;
    private static IBinder service;

    private LicenceHandOff()
    {
    }

    /** The licensing intent both licence paths bind. */
    public static Intent licensingIntent()
    {
        return new Intent(LicensingServer.ACTION).setPackage(LicensingServer.PACKAGE);
    }

    /** Registers a licensing service binder for the licensing intent (the start and the tests). */
    public static void installService(IBinder server)
    {
        final Application app = RuntimeEnvironment.getApplication();
        final ComponentName component = new ComponentName(LicensingServer.PACKAGE, "com.android.vending.licensing.LicensingService");
        final ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.addServiceIfNotPresent(component);
        packageManager.addIntentFilterForService(component, new IntentFilter(LicensingServer.ACTION));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(licensingIntent(), component, server);
    }

    /** Puts the licence server stand-in, which answers every check with NOT_LICENSED, in place. */
    public static void installLicensingServer()
    {
        installService(new LicensingServer());
    }

    /** nativePerformNotchCalibration(checker): binds the licensing service with the checker as its connection. */
    public static synchronized void bind(LicenseChecker licenseChecker)
    {
        checker = licenseChecker;
        service = null;
        boolean bound;
        try
        {
            bound = licenseChecker.context.bindService(licensingIntent(), licenseChecker, Context.BIND_AUTO_CREATE);
        }
        catch (SecurityException e)
        {
            bound = false;
        }
        System.out.println("engine: licensing service " + (bound ? "bound" : "could not be bound"));
    }

    /**
     * nativeStartupState(state, data): the service binder (state 31507) is kept; a result listener
     * (state = its nonce) goes to the service as checkLicense(nonce, packageName, listener). Other
     * states (4874 with the raw answer) need nothing here.
     */
    public static synchronized void forward(long state, Object data)
    {
        if (state == SERVICE_CONNECTED && data instanceof IBinder)
        {
            service = (IBinder) data;
        }
        else if (data instanceof com.android.vending.licensing.a_2 && service != null && checker != null)
        {
            final Parcel request = Parcel.obtain();
            try
            {
                request.writeInterfaceToken(LicensingServer.DESCRIPTOR);
                request.writeLong(state);
                request.writeString(checker.packageName);
                request.writeStrongBinder(((com.android.vending.licensing.a_2) data).asBinder());
                service.transact(1, request, null, IBinder.FLAG_ONEWAY);
            }
            catch (RemoteException e)
            {
                System.out.println("engine: checkLicense failed: " + e);
            }
            finally
            {
                request.recycle();
            }
        }
    }
}
