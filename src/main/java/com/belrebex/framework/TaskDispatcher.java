package com.belrebex.framework;

import auth.AuthToken;
import inject.Provider;
import providers.ProviderHolder;
import providers.TokenState;
import tasks.SuccessListener;
import tasks.TaskCompletionSource;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.ImageDownload;

import java.util.Objects;

/** Runs one of several deferred actions, selected by type. */
public final class TaskDispatcher implements Runnable {
    /**
     * pTarget and pArgs must have the types cast for pType. A mismatch throws ClassCastException
     * in run, not here.
     */
    public TaskDispatcher(Object pTarget, Object pArgs, int pType) {
        type = pType;
        target = pTarget;
        args = pArgs;
    }

    @Override
    public void run() {
        switch (type) {
            case 0: {
                FeralGameActivity ctx = (FeralGameActivity)target;
                Runnable task = (Runnable)args;
                FeralGameActivity.safePost(ctx, task);
                break;
            }
            case 1: {
                FeralGoogleBillingServices ctx = (FeralGoogleBillingServices)target;
                String pUrl = (String)args;
                FeralGoogleBillingServices.triggerRequestPurchaseCallback(ctx, pUrl);
                break;
            }
            case 2: {
                ResultTask.ResultHolder holder = (ResultTask.ResultHolder)target;
                SuccessListener listener = (SuccessListener)args;
                listener.onSuccess(holder.result);
                break;
            }
            // Only one provide is allowed. The token is taken and cleared under the holder's lock,
            // and a null token then throws.
            case 3: {
                ProviderHolder pSelf = (ProviderHolder)target;
                Provider pProvider = (Provider)args;
                if (pSelf.state != TokenState.EMPTY) {
                    throw new IllegalStateException("provide() can be called only once.");
                }

                AuthToken pToken;
                synchronized (pSelf) {
                    pToken = pSelf.token;
                    pSelf.token = null;
                    pSelf.state = pProvider;
                }

                Objects.requireNonNull(pToken);
                break;
            }
            case 5: {
                FirebaseMessaging messenger = (FirebaseMessaging)target;
                TaskCompletionSource completion = (TaskCompletionSource)args;

                com.google.firebase.messaging.c_2 sharedState = FirebaseMessaging.o;
                try {
                    // Failures are passed to the completion source instead of being thrown on the
                    // running thread.
                    completion.setResult(messenger.a());
                } catch (Exception ex) {
                    completion.setException(ex);
                }
                break;
            }
            // Any other type, including 4, runs the image download.
            default: {
                ImageDownload image = (ImageDownload)target;
                TaskCompletionSource completion = (TaskCompletionSource)args;

                try {
                    completion.setResult(image.a());
                } catch (Exception ex) {
                    completion.setException(ex);
                }
                break;
            }
        }
    }

    public final int type;
    public final Object target;
    public final Object args;
}
