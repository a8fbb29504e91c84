package com.belrebex.framework;

import components.LazyProviderSet;
import providers.Provider;
import tasks.TaskResultSource;

/**
 * Mode 0 passes the holder's result to the TaskResultSource. Any other mode adds a provider to a
 * LazyProviderSet.
 */
public final class CallbackRunnable implements Runnable {
    public final int mode;
    public final Object target;
    public final Object payload;

    public CallbackRunnable(Object target, Object payload, int mode) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
    }

    public void run() {
        switch (this.mode) {
            case 0: {
                AsyncResult.ResultHolder holder = (AsyncResult.ResultHolder) this.target;
                ((TaskResultSource) this.payload).setResult(holder.result);
                return;
            }
            default: {
                LazyProviderSet set = (LazyProviderSet) this.target;
                Provider provider = (Provider) this.payload;
                // The null check and the add share the set's lock, so they cannot interleave with
                // other code locking the set. provider.get() also runs under that lock.
                synchronized (set) {
                    // Providers are kept as they are until the value set exists
                    if (set.values == null) {
                        set.providers.add(provider);
                    } else {
                        set.values.add(provider.get());
                    }
                }
                return;
            }
        }
    }
}
