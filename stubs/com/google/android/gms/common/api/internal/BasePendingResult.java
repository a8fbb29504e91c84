// Stand-in for Play services' BasePendingResult, which no registry serves: a result set once, handed to
// its listeners on the main thread, as Play services delivers pending results.
package com.google.android.gms.common.api.internal;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.internal.PendingResultTaskListener;

import java.util.ArrayList;

public abstract class BasePendingResult<R>
{
    private final ArrayList<PendingResultTaskListener> listeners = new ArrayList<>();
    private R result;
    private boolean ready;

    /** The result, or null while none is set. */
    public final synchronized R result()
    {
        return result;
    }

    /** The first result wins; the listeners are told on the main thread. */
    public final void setResult(R value)
    {
        final ArrayList<PendingResultTaskListener> toTell;
        synchronized (this)
        {
            if (ready)
            {
                // A second result is dropped silently here; the real BasePendingResult throws
                // IllegalStateException when results have already been set.
                return;
            }
            result = value;
            ready = true;
            toTell = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (PendingResultTaskListener listener : toTell)
        {
            deliver(listener);
        }
    }

    /** A listener added after the result is told too. */
    public final void addStatusListener(PendingResultTaskListener listener)
    {
        synchronized (this)
        {
            if (!ready)
            {
                listeners.add(listener);
                return;
            }
        }
        deliver(listener);
    }

    private void deliver(PendingResultTaskListener listener)
    {
        new Handler(Looper.getMainLooper()).post(listener::onComplete);
    }
}
