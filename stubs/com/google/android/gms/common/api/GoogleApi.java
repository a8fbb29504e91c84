// Stand-in for Play services' GoogleApi (com.google.android.gms.common.api), which no registry serves: a client of
// one API with its options; calls run locally and complete on the main thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.internal.SilentSignInCall;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class GoogleApi<O>
{
    private final Context context;
    private final O apiOptions;

    public GoogleApi(Context context, O options)
    {
        this.context = context.getApplicationContext();
        apiOptions = options;
    }

    public Context getApplicationContext()
    {
        return context;
    }

    public O getApiOptions()
    {
        return apiOptions;
    }

    /** Runs a pending API call (method 0: a read, as doRead does): the silent sign-in runs here. */
    public void execute(int method, SilentSignInCall call)
    {
        // The method argument is ignored in both overloads, and this call runs at once on the
        // caller's thread rather than through Play services.
        call.run();
    }

    /**
     * Runs a task call (method 0: a read, as doRead does): the task completes with the remote call's answer on the
     * main thread.
     */
    public Task execute(int method, TaskApiCall call)
    {
        final TaskCompletionSource<Object> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> call.remoteCall.accept(this, source));
        return source.getTask();
    }
}
