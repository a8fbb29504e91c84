// Stand-in for the licensing AIDL interface ILicenseResultListener (com.android.vending.licensing.a_2) and
// its Stub (a_3), which no registry serves. Transaction 1 is the one-way verifyLicense(int, String, String).
package com.android.vending.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface a_2 extends IInterface
{
    String DESCRIPTOR = "com.android.vending.licensing.ILicenseResultListener";

    /** verifyLicense: the server's answer to one checkLicense call. */
    void F(int responseCode, String signedData, String signature) throws RemoteException;

    abstract class a_3 extends Binder implements a_2
    {
        public a_3()
        {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            if (code == IBinder.INTERFACE_TRANSACTION)
            {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == 1)
            {
                data.enforceInterface(DESCRIPTOR);
                F(data.readInt(), data.readString(), data.readString());
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
