/*
 * Runnable that holds a target and an argument as plain Objects and, when run, casts them
 * according to type. Type 0 runs a startup step on the game activity; 1 fires a billing purchase
 * callback with a string; 2 passes a task holder's result to a success listener; 5 fetches a
 * messaging token by blocking and completes the TaskCompletionSource with it or with the thrown
 * exception. Any other type does nothing, and a target or argument of the wrong class makes run
 * throw ClassCastException.
 */
package com.belrebex.framework;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.FirebaseMessaging;

/** Runs one of several deferred actions, selected by type. */
public final class TaskDispatcher implements Runnable {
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
                FeralGameActivity.runStartupStep(ctx, task);
                break;
            }
            case 1: {
                FeralGoogleBillingServices ctx = (FeralGoogleBillingServices)target;
                String pUrl = (String)args;
                FeralGoogleBillingServices.triggerRequestPurchaseCallback(ctx, pUrl);
                break;
            }
            case 2: {
                TaskExecutor.TaskImpl holder = (TaskExecutor.TaskImpl)target;
                OnSuccessListener listener = (OnSuccessListener)args;
                listener.onSuccess(holder.result);
                break;
            }
            case 5: {
                FirebaseMessaging messenger = (FirebaseMessaging)target;
                TaskCompletionSource completion = (TaskCompletionSource)args;

                com.google.firebase.messaging.Store sharedState = FirebaseMessaging.store;
                try {
                    completion.setResult(messenger.blockingGetToken());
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
