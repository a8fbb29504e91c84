/*
 * Routes the result of the token request: success passes the token to native code, failure only
 * logs.
 */
package com.belrebex.framework.firebase;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * The completion listener of the push-token task: once the task has succeeded, its result is the
 * messaging token, which is handed to the engine.
 */
public final class TokenCompleteListener implements OnCompleteListener<String>
{
    /**
     * The listener keeps no state, so one shared instance serves every request.
     */
    public static final TokenCompleteListener INSTANCE = new TokenCompleteListener();

    @Override
    public final void onComplete(Task<String> task)
    {
        if (task.isSuccessful())
        {
            // getResult is read only after success, so it does not throw for a failed task.
            FeralCloudMessagingService.nativeTokenObtained(task.getResult());
        }
        else
        {
            // A failed request gives the engine nothing; it may ask again with requestToken().
            Log.w("FeralCloudMessaging", "Push token request failed", task.getException());
        }
    }
}
