// Stand-in for Play services' OptionalPendingResultImpl (com.google.android.gms.common.api.internal), which no
// registry serves.
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.internal.PendingResultTaskListener;

public class OptionalPendingResultImpl<R>
{
    public final BasePendingResult<R> pending;

    public OptionalPendingResultImpl(BasePendingResult<R> result)
    {
        pending = result;
    }

    public void addStatusListener(PendingResultTaskListener listener)
    {
        pending.addStatusListener(listener);
    }
}
