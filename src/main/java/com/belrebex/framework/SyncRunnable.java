/*
 * Sync step chosen by kind. Kind 0 just runs performSync on a FeralCloudDrive. Any other kind
 * treats target as the activity and, while holding CloudSaveSync.sharedLock, rebuilds the work
 * list from the pending uploads. It uploads each entry, then syncs each entry that
 * pendingDownloads holds after the uploads.
 */
package com.belrebex.framework;

import java.util.Iterator;
import java.util.Objects;

public final class SyncRunnable implements Runnable
{
    public final int kind;
    public final Object target;
    public final boolean flag;

    public SyncRunnable(final Object target, final boolean flag, final int kind)
    {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public final void run()
    {
        switch (this.kind)
        {
            case 0:
                ((FeralCloudDrive) this.target).performSync(this.flag);
                break;
            default:
            {
                final boolean fl;
                final FeralGameActivity activity;
                final CloudSaveSync sync;
                activity = (FeralGameActivity) this.target;
                fl = this.flag;

                sync = activity.syncManager;
                Objects.requireNonNull(sync);

                // The lock stops this rebuild from interleaving with other code that locks the
                // same object while it changes these lists.
                synchronized (CloudSaveSync.sharedLock)
                {
                    final boolean connected;

                    final Iterator<CloudSaveSync.SyncEntry> entryIterator;

                    sync.entries.clear();
                    sync.pendingDownloads.clear();
                    sync.entries.addAll(sync.pendingUploads);

                    // The service connection is checked once, and the same result is passed to
                    // every uploadEntry call.
                    connected = sync.client.ensureService();

                    sync.entries.size();

                    // The size is read again on each pass, so entries added during the loop are
                    // processed too.
                    for (int i = 0; i < sync.entries.size(); i = i + 1)
                    {
                        sync.uploadEntry(connected, i, fl);
                    }

                    entryIterator = sync.pendingDownloads.iterator();

                    for (; entryIterator.hasNext(); )
                    {
                        final CloudSaveSync.SyncEntry entry;

                        entry = entryIterator.next();
                        sync.syncEntry(entry);
                    }
                }
            }
        }
    }
}
