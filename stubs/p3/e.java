// Stand-in for the Google licensing library (LVL) LicenseValidator (p3.e), which no registry serves: it
// verifies one server answer against the public key and tells the policy and the callback.
package p3;

import android.text.TextUtils;

import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;

public class e
{
    public final g_2 policy;
    public final j4.a_2 deviceLimiter;
    public final d_2 callback;
    public final int nonce;
    public final String packageName;
    public final String versionCode;

    public e(g_2 policy, j4.a_2 deviceLimiter, d_2 callback, int nonce, String packageName, String versionCode)
    {
        this.policy = policy;
        this.deviceLimiter = deviceLimiter;
        this.callback = callback;
        this.nonce = nonce;
        this.packageName = packageName;
        this.versionCode = versionCode;
    }

    /** verify: server codes 0 LICENSED, 1 NOT_LICENSED and 2 LICENSED_OLD_KEY must carry signed data. */
    public void a(PublicKey publicKey, int responseCode, String signedData, String signature)
    {
        i_2 data = null;
        if (responseCode == 0 || responseCode == 1 || responseCode == 2)
        {
            try
            {
                if (TextUtils.isEmpty(signedData))
                {
                    d();
                    return;
                }
                final Signature sig = Signature.getInstance("SHA1withRSA");
                sig.initVerify(publicKey);
                sig.update(signedData.getBytes());
                if (!sig.verify(j4.a_2.c(signature)))
                {
                    d();
                    return;
                }
                data = i_2.a(signedData);
            }
            catch (java.security.InvalidKeyException ex)
            {
                callback.a(5);
                return;
            }
            catch (GeneralSecurityException | q3.a_2 | IllegalArgumentException ex)
            {
                d();
                return;
            }
            if (data.a != responseCode || data.b != nonce || !data.c.equals(packageName)
                    || !data.d.equals(versionCode) || TextUtils.isEmpty(data.e))
            {
                d();
                return;
            }
        }
        switch (responseCode)
        {
            case 0:
            case 2:
                b(deviceLimiter.a(data.e), data);
                break;
            case 1:
                b(8119, data);
                break;
            case 4:
            case 5:
            case 257:
                b(2584, data);
                break;
            case 258:
                callback.a(1);
                break;
            case 259:
                callback.a(2);
                break;
            case 3:
                callback.a(3);
                break;
            default:
                d();
                break;
        }
    }

    /** handleResponse: the policy records the code, then decides. */
    private void b(int response, i_2 data)
    {
        policy.b(response, data);
        if (policy.a())
        {
            callback.c();
        }
        else
        {
            callback.b(response);
        }
    }

    /** handleInvalidResponse: an answer that cannot be trusted counts as not licensed. */
    private void d()
    {
        callback.b(8119);
    }
}
