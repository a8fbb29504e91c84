package com.belrebex.framework;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Hands a completed task to a listener that was added after the task completed: mode 0 passes its
 * exception to a failure listener, mode 1 passes the task to a completion listener, and any other
 * mode passes its result to a success listener.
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

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void run() {
        TaskExecutor.TaskImpl task = (TaskExecutor.TaskImpl) this.target;
        switch (this.mode) {
            case 0: {
                ((OnFailureListener) this.payload).onFailure(task.exception);
                return;
            }
            case 1: {
                ((OnCompleteListener) this.payload).onComplete(task);
                return;
            }
            default: {
                ((OnSuccessListener) this.payload).onSuccess(task.result);
                return;
            }
        }
    }
}
