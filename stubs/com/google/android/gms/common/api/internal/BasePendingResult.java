// Stand-in for Play services' BasePendingResult, which no registry serves: a result set once, handed to
// its listeners on the main thread, as Play services delivers pending results.
package com.google.android.gms.common.api.internal;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public abstract class BasePendingResult<R>
{
    private final ArrayList<f2.e0_2> listeners = new ArrayList<>();
    private R result;
    private boolean ready;

    /** The result, or null while none is set. */
    public final synchronized R result()
    {
        return result;
    }

    /** setResult: the first result wins; the listeners are told on the main thread. */
    public final void g(R value)
    {
        final ArrayList<f2.e0_2> toTell;
        synchronized (this)
        {
            if (ready)
            {
                return;
            }
            result = value;
            ready = true;
            toTell = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (f2.e0_2 listener : toTell)
        {
            deliver(listener);
        }
    }

    /** addStatusListener: a listener added after the result is told too. */
    public final void addStatusListener(f2.e0_2 listener)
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

    private void deliver(f2.e0_2 listener)
    {
        new Handler(Looper.getMainLooper()).post(listener::a);
    }
}
