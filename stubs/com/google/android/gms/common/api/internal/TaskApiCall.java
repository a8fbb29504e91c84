// Stand-in for Play services' TaskApiCall and its Builder (com.google.android.gms.common.api.internal), which no
// registry serves.
package com.google.android.gms.common.api.internal;

import com.google.android.gms.games.internal.LoadCurrentPlayerCall;

public class TaskApiCall
{
    public final LoadCurrentPlayerCall remoteCall;

    public TaskApiCall(LoadCurrentPlayerCall remoteCall)
    {
        this.remoteCall = remoteCall;
    }

    public static class Builder<R>
    {
        public LoadCurrentPlayerCall remoteCall;

        public TaskApiCall build()
        {
            // Builds even with a null remote call, where Play services' builder throws.
            return new TaskApiCall(remoteCall);
        }
    }
}
