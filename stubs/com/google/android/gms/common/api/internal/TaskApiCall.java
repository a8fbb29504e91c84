// Stand-in for Play services' TaskApiCall and its Builder (com.google.android.gms.common.api.internal), which no
// registry serves.
package com.google.android.gms.common.api.internal;

public class TaskApiCall
{
    public final z2.w1_2 remoteCall;

    public TaskApiCall(z2.w1_2 remoteCall)
    {
        this.remoteCall = remoteCall;
    }

    public static class Builder<R>
    {
        public z2.w1_2 remoteCall;

        public TaskApiCall build()
        {
            return new TaskApiCall(remoteCall);
        }
    }
}
