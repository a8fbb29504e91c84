// Stand-in for Play services' TaskCompletionSource<TResult> (com.google.android.gms.tasks), which no
// registry serves: its task (getTask()) is the project's own TaskExecutor.TaskImpl, so it chains like
// any other task.
package com.google.android.gms.tasks;

import com.belrebex.framework.TaskExecutor;

public class TaskCompletionSource<TResult> {
    // Late listeners of this task are posted to the shared default executor.
    private final TaskExecutor.TaskImpl<TResult> task = new TaskExecutor.TaskImpl<>(new TaskExecutor(null).executor);

    // The task this source completes.
    public Task<TResult> getTask() {
        return task;
    }

    // Completes the task with a result; once the task is complete, later calls change nothing.
    public void setResult(TResult result) {
        // Play services' setResult throws on an already complete task (trySetResult is the quiet
        // form); here a second call is dropped.
        synchronized (task.lock) {
            if (!task.completed) {
                task.result = result;
                task.successful = true;
                task.trySetComplete();
            }
        }
    }

    // Completes the task as failed with the given exception; once complete, later calls change nothing.
    public void setException(Exception exception) {
        synchronized (task.lock) {
            if (!task.completed) {
                task.exception = exception;
                task.successful = false;
                task.trySetComplete();
            }
        }
    }
}
