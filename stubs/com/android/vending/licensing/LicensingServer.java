// Stand-in for the Play Store licence server (the ILicensingService binder). It answers every
// checkLicense (transaction 1) with NOT_LICENSED and no signed data: it always refuses.
package com.android.vending.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class LicensingServer extends Binder
{
    public static final String DESCRIPTOR = "com.android.vending.licensing.ILicensingService";
    public static final String ACTION = "com.android.vending.licensing.ILicensingService";
    public static final String PACKAGE = "com.android.vending";

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
        if (code != 1)
        {
            return super.onTransact(code, data, reply, flags);
        }
        // checkLicense(long nonce, String packageName, ILicenseResultListener listener).
        data.enforceInterface(DESCRIPTOR);
        // The nonce and package name are read only to step past them; the real licence service
        // signs a response that carries them back, while this stub sends no signed data.
        data.readLong();
        data.readString();
        final IBinder listener = data.readStrongBinder();
        final Parcel answer = Parcel.obtain();
        try
        {
            // verifyLicense(NOT_LICENSED = 1, no signed data, no signature).
            answer.writeInterfaceToken(a_2.DESCRIPTOR);
            answer.writeInt(1);
            answer.writeString(null);
            answer.writeString(null);
            listener.transact(1, answer, null, IBinder.FLAG_ONEWAY);
        }
        finally
        {
            answer.recycle();
        }
        return true;
    }
}
