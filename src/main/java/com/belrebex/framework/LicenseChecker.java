/*
 * Checks the app's license through a bound service and verifies each signed answer against an RSA
 * public key before reporting it. Requests wait in queue until onServiceConnected moves them into
 * pendingChecks and hands each one, with its own result listener, to the activity through
 * notifyStartupState. An answer or its 10-second timeout is handled on the checker's background
 * handler thread. Each path that handles an answer or a timeout ends in finishRequest, which drops
 * the request and unbinds once nothing is pending.
 */
package com.belrebex.framework;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashSet;
import java.util.LinkedList;

public final class LicenseChecker implements ServiceConnection
{
    public static final SecureRandom random = new SecureRandom();

    public final Context context;
    public final LicenseResponseStore policy;
    public final PublicKey publicKey;
    public final String packageName;
    /**
     * Decimal string of the package's version code, or empty when the package manager cannot find
     * the package.
     */
    public final String versionCode;
    /**
     * Requests handed over and still awaiting an answer or a timeout. It is changed under the
     * checker's monitor in finishRequest and onServiceConnected, and it becoming empty is what
     * triggers the unbind.
     */
    public final HashSet<LicenseValidationRequest> pendingChecks =
        new HashSet<>();
    /**
     * Answers and timeouts are posted here, so they run one at a time on a dedicated background
     * thread rather than on the thread that delivered them.
     */
    public final Handler handler;
    /**
     * Requests not yet handed over; onServiceConnected drains them from the head.
     */
    public final LinkedList<LicenseValidationRequest> queue =
        new LinkedList<>();

    /**
     * One license request: the nonce and the signedData and signature strings its signed answer
     * must echo, plus the listener that gets the verdict and the store that records it.
     */
    public static final class LicenseValidationRequest
    {
        public final p3.d_2 listener;
        public final int nonce;
        public final String signedData;
        public final String signature;
        public final j4.a_2 keyDecoder;
        public final LicenseResponseStore policy;

        public LicenseValidationRequest(LicenseResponseStore policyIn,
                                        j4.a_2 keyDecoderIn,
                                        p3.d_2 listenerIn,
                                        int nonceIn,
                                        String signedDataIn,
                                        String signatureIn)
        {
            policy = policyIn;
            keyDecoder = keyDecoderIn;
            listener = listenerIn;
            nonce = nonceIn;
            signedData = signedDataIn;
            signature = signatureIn;
        }

        public final void reportError(int code)
        {
            listener.a(code);
        }

        /**
         * Passes 8119 straight to the listener's b without recording anything in the store, unlike
         * handleResponse.
         */
        public final void reportNotLicensed()
        {
            listener.b(8119);
        }

        /**
         * Records the reason in the store before asking it whether access is allowed, so the
         * verdict reflects the updated state rather than the reason alone; a 2584 reason can still
         * reach c() under the store's grace rules.
         */
        public final void handleResponse(int reason, p3.i_2 response)
        {
            policy.b(reason, response);
            if (policy.a())
            {
                listener.c();
            }
            else
            {
                listener.b(reason);
            }
        }
    }

    /**
     * Starts its request's timeout when it is constructed. Unless an answer removes it, after
     * 10000 ms the timeout sends a startup-state notice and ends the request as a service error.
     */
    public final class LicenseResultListener extends com.android.vending.licensing.a_2.a_3
    {
        public final LicenseValidationRequest request;
        public final Context context;
        public final Runnable onTimeout;

        public LicenseResultListener(LicenseValidationRequest requestIn, Context contextIn)
        {
            context = contextIn;
            request = requestIn;
            onTimeout = new Runnable()
            {
                @Override
                public final void run()
                {
                    ((FeralGameActivity)context).notifyStartupState(4874L, null);
                    // A timeout is treated like a 2584 answer, so a service that never answers
                    // falls back on the store's grace rules.
                    LicenseChecker.this.handleServiceConnectionError(request);
                }
            };

            LicenseChecker.this.handler.postDelayed(onTimeout, 10000L);
        }

        /**
         * May be called on a binder thread; all the work is posted to the handler so it is
         * serialised with the timeout.
         */
        @Override
        public final void F(final int responseCode,
                            final String signedData,
                            final String signature)
        {
            LicenseChecker.this.handler.post(new Runnable()
            {
                @Override
                public final void run()
                {
                    // A request that is no longer pending has already been finished, for example
                    // by its timeout, so a late answer is dropped.
                    if (LicenseChecker.this.pendingChecks.contains(request))
                    {
                        // Cancelling the timeout first stops it from finishing this request a
                        // second time.
                        LicenseChecker.this.handler.removeCallbacks(onTimeout);

                        p3.i_2 data = null;
                        boolean verified = true;

                        // Only codes 0, 1 and 2 carry signed data to check. Other codes skip
                        // verification, keep verified true and go straight to the switch.
                        if (responseCode == 0 ||
                            responseCode == 1 ||
                            responseCode == 2)
                        {
                            verified = false;

                            // Verify the response.
                            try
                            {
                                // An empty payload for a code that must be signed is reported as
                                // not licensed without any parsing.
                                if (TextUtils.isEmpty(signedData))
                                {
                                    request.reportNotLicensed();
                                    finishRequest(LicenseChecker.this, request);
                                    return;
                                }
                                // Verifies SHA1withRSA over the bytes of signedData against the
                                // base64-decoded signature, using the key built in the
                                // constructor.
                                final Signature sig = Signature.getInstance("SHA1withRSA");
                                sig.initVerify(publicKey);
                                sig.update(signedData.getBytes());
                                if (!sig.verify(j4.a_2.c(signature)))
                                {
                                    request.reportNotLicensed();
                                    finishRequest(LicenseChecker.this, request);
                                    return;
                                }

                                data = p3.i_2.a(signedData);

                                // The parsed fields must match this request's response code and
                                // nonce, echo its signedData and signature strings, and have a
                                // non-empty e; any mismatch leaves the answer unverified.
                                verified = (data.a == responseCode
                                            && data.b == request.nonce
                                            && data.c.equals(request.signedData)
                                            && data.d.equals(request.signature)
                                            && !TextUtils.isEmpty(data.e));
                            }
                            catch (final NoSuchAlgorithmException | SignatureException e)
                            {
                                // A missing algorithm or a signature engine fault is rethrown as a
                                // RuntimeException instead of being reported to the listener.
                                throw new RuntimeException(e);
                            }
                            catch (final InvalidKeyException e)
                            {
                                // A key the engine rejects is reported as error 5, and the request
                                // ends at once.
                                request.reportError(5);
                                finishRequest(LicenseChecker.this, request);
                                return;
                            }
                            catch (final q3.a_2 e)
                            {
                                // Both this exception and the IllegalArgumentException below clear
                                // verified, so the request is reported as not licensed instead of
                                // failing.
                                verified = false;
                            }
                            catch (final IllegalArgumentException e)
                            {
                                verified = false;
                            }
                        }

                        if (!verified)
                        {
                            request.reportNotLicensed();
                        }
                        else
                        {
                            // Codes 0 and 2 record 21047, code 1 records 8119, and 4, 5 and 257
                            // record 2584 with no data. Codes 3, 258 and 259 become listener
                            // errors 3, 1 and 2 without touching the store, and any other code is
                            // reported as not licensed.
                            switch (responseCode)
                            {
                                case 0:
                                case 2:
                                    request.handleResponse(21047, data);
                                    break;

                                case 1:
                                    request.handleResponse(8119, data);
                                    break;

                                case 3:
                                    request.reportError(3);
                                    break;

                                case 4:
                                case 5:
                                case 257:
                                    request.handleResponse(2584, null);
                                    break;

                                case 258:
                                    request.reportError(1);
                                    break;

                                case 259:
                                    request.reportError(2);
                                    break;

                                default:
                                    request.reportNotLicensed();
                                    break;
                            }
                        }
                        // Reached on every path that did not return early, so each answered
                        // request leaves pendingChecks exactly once.
                        finishRequest(LicenseChecker.this, request);
                    }
                }
            });
        }

        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                                        throws RemoteException
        {
            // For transaction code 1 the incoming parcel goes to the activity before normal
            // dispatch. Rewinding it to position 0 lets the base onTransact read it from the
            // start.
            if (code == 1)
            {
                ((FeralGameActivity)context).notifyStartupState(4874L, data);
                data.setDataPosition(0);
            }
            return super.onTransact(code, data, reply, flags);
        }
    }

    /**
     * base64Key must decode to an X.509-encoded RSA public key. A bad encoding or key spec becomes
     * IllegalArgumentException, so construction fails and publicKey is never left unset.
     */
    public LicenseChecker(Context contextIn,
                          LicenseResponseStore policyIn,
                          String base64Key)
    {
        context = contextIn;
        policy = policyIn;
        try
        {
            final byte[] decodedKey = j4.a_2.c(base64Key);
            publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
        }
        catch (final NoSuchAlgorithmException e)
        {
            throw new RuntimeException(e);
        }
        catch (final q3.a_2 e)
        {
            throw new IllegalArgumentException(e);
        }
        catch (final InvalidKeySpecException e)
        {
            throw new IllegalArgumentException(e);
        }
        packageName = contextIn.getPackageName();
        // Stays empty if the package is not found, so a missing package does not stop
        // construction.
        String result = "";
        try
        {
            final PackageInfo pi = contextIn.getPackageManager().getPackageInfo(packageName, 0);
            result = String.valueOf(pi.versionCode);
        }
        catch (PackageManager.NameNotFoundException ignored)
        {
        }
        versionCode = result;

        // The thread must be started before getLooper is called: getLooper returns null for a
        // thread that is not alive, and otherwise waits until the looper exists.
        final HandlerThread handlerThread = new HandlerThread("background thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Records a 2584 result under the checker's monitor, then lets the store decide: c() if its
     * rules still allow access, otherwise b(2584). finishRequest is called only after the monitor
     * is released, and it takes that same monitor itself.
     */
    private void handleServiceConnectionError(LicenseValidationRequest request)
    {
        synchronized (this)
        {
            policy.b(2584, null);
            if (policy.a())
            {
                request.listener.c();
            }
            else
            {
                request.listener.b(2584);
            }
        }
        finishRequest(this, request);
    }

    /**
     * Static, but it locks on the given checker, so it is serialised with onServiceConnected. It
     * unbinds only when the last pending request ends. The IllegalArgumentException that
     * unbindService throws for a connection that is not registered is ignored, so unbinding twice
     * does not throw.
     */
    public static void finishRequest(LicenseChecker checker, LicenseValidationRequest request)
    {
        synchronized (checker)
        {
            checker.pendingChecks.remove(request);
            if (checker.pendingChecks.isEmpty())
            {
                try
                {
                    checker.context.unbindService(checker);
                }
                catch (IllegalArgumentException e)
                {
                }
            }
        }
    }

    /**
     * Shares the checker's monitor with finishRequest, so draining the queue and unbinding cannot
     * interleave. Each queued request gets its own listener and timeout, and is pending before it is
     * handed over, so an answer that comes back at once is not ignored.
     */
    @Override
    public final synchronized void onServiceConnected(ComponentName name, IBinder service)
    {
        ((FeralGameActivity)context).notifyStartupState(31507L, service);

        LicenseValidationRequest request;
        while ((request = queue.poll()) != null)
        {
            pendingChecks.add(request);
            ((FeralGameActivity)context).notifyStartupState(request.nonce, new LicenseResultListener(request, context));
        }
    }

    /**
     * Does nothing on disconnection: requests already pending are ended by their answers or their
     * 10-second timeouts.
     */
    @Override
    public final synchronized void onServiceDisconnected(ComponentName name)
    {
    }
}
