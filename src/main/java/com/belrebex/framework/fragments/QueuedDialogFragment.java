/*
 * Holds back show calls in a static queue shared by every instance until a static flag opens the
 * gate. The queue's owner later calls show again with a null tag. A dismiss that arrives while a
 * dialog is still queued removes it from the queue.
 */
package com.belrebex.framework.fragments;

import android.app.DialogFragment;
import android.app.FragmentManager;

import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * Dialog fragment whose show waits until dialogs may be shown. Until the loading screen is up,
 * show only queues the dialog; ActivityTask type 2 then sets showAllowed and shows the queue in
 * the order the dialogs were asked for.
 */
public class QueuedDialogFragment extends DialogFragment
{
    /**
     * volatile, because show can read it on a different thread from the one that sets it.
     */
    public static volatile boolean showAllowed;
    /**
     * A concurrent deque, because dialogs can be queued from several threads while the queue is
     * being drained.
     */
    public static final Deque<QueuedDialogFragment> pendingDialogs = new ConcurrentLinkedDeque<>();

    /** The tag of a queued show; the queue shows the dialog with a null tag, so this one is used. */
    public String pendingTag;

    /** Subclasses return true for dialogs that are shown at once, even before showAllowed. */
    protected boolean showsDirectly()
    {
        return false;
    }

    @Override
    public void show(FragmentManager manager, String tag)
    {
        if (!showAllowed && !showsDirectly())
        {
            pendingTag = tag;
            pendingDialogs.add(this);
            return;
        }
        // A replayed queued show passes a null tag, so the tag saved at queue time is used
        // instead.
        super.show(manager, tag != null ? tag : pendingTag);
    }

    @Override
    public void dismiss()
    {
        // A dialog still waiting in the queue has no fragment manager yet, so it is only taken out
        // of the queue.
        if (!pendingDialogs.remove(this))
        {
            super.dismiss();
        }
    }
}
