// Stand-in for the Google licensing library (LVL) LicenseChecker (p3.c_2), which no registry serves: it
// binds the licensing service, sends each queued check and hands every answer to its validator.
package p3;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

public class c_2 implements ServiceConnection
{
    public static final SecureRandom j = new SecureRandom();
    private static final long TIMEOUT_MS = 10000L;

    public IBinder a;
    public final Context c;
    public final g_2 d;
    public final String f;
    public final String g;
    public final Queue<e> i = new LinkedList<>();
    private final Set<e> checksInProgress = new HashSet<>();
    private final PublicKey publicKey;
    private final Handler handler;

    public c_2(Context context, g_2 policy, String encodedPublicKey)
    {
        c = context;
        d = policy;
        try
        {
            publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(j4.a_2.c(encodedPublicKey)));
        }
        catch (java.security.GeneralSecurityException | q3.a_2 ex)
        {
            throw new IllegalArgumentException(ex);
        }
        f = context.getPackageName();
        String version = "";
        try
        {
            version = String.valueOf(context.getPackageManager().getPackageInfo(f, 0).versionCode);
        }
        catch (android.content.pm.PackageManager.NameNotFoundException ignored)
        {
        }
        g = version;
        final HandlerThread thread = new HandlerThread("background thread");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /** runChecks: sends every queued check to the bound service. */
    public synchronized void c()
    {
        e validator;
        while ((validator = i.poll()) != null)
        {
            final Parcel data = Parcel.obtain();
            try
            {
                data.writeInterfaceToken("com.android.vending.licensing.ILicensingService");
                data.writeLong(validator.nonce);
                data.writeString(validator.packageName);
                data.writeStrongBinder(new ResultListener(validator));
                checksInProgress.add(validator);
                a.transact(1, data, null, IBinder.FLAG_ONEWAY);
            }
            catch (RemoteException | RuntimeException ex)
            {
                b(validator);
            }
            finally
            {
                data.recycle();
            }
        }
    }

    /** handleServiceConnectionError: no answer counts as RETRY for the policy. */
    public synchronized void b(e validator)
    {
        d.b(2584, null);
        if (d.a())
        {
            validator.callback.c();
        }
        else
        {
            validator.callback.b(2584);
        }
    }

    private synchronized void finishCheck(e validator)
    {
        checksInProgress.remove(validator);
        if (checksInProgress.isEmpty() && a != null)
        {
            try
            {
                c.unbindService(this);
            }
            catch (IllegalArgumentException ignored)
            {
            }
            a = null;
        }
    }

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder service)
    {
        a = service;
        c();
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name)
    {
        a = null;
    }

    /** Receives the answer for one check; with no answer in 10 s the check fails as a connection error. */
    private final class ResultListener extends com.android.vending.licensing.a_2.a_3
    {
        private final e validator;
        private final Runnable onTimeout;

        ResultListener(e validator)
        {
            this.validator = validator;
            onTimeout = () ->
            {
                b(validator);
                finishCheck(validator);
            };
            handler.postDelayed(onTimeout, TIMEOUT_MS);
        }

        @Override
        public void F(int responseCode, String signedData, String signature)
        {
            handler.post(() ->
            {
                synchronized (c_2.this)
                {
                    if (!checksInProgress.contains(validator))
                    {
                        return;
                    }
                }
                handler.removeCallbacks(onTimeout);
                validator.a(publicKey, responseCode, signedData, signature);
                finishCheck(validator);
            });
        }
    }
}
