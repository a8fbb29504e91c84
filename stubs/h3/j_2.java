// Stands for the Play services Tasks API TaskCompletionSource<TResult> shape (obfuscated name h3.j_2);
// its task `a` (getTask()) is the project's own TaskExecutor.TaskImpl, so it chains like any other task.
package h3;

import com.belrebex.framework.TaskExecutor;

public class j_2<TResult> {
    // Late listeners of this task are posted to the shared default executor.
    public final TaskExecutor.TaskImpl<TResult> a = new TaskExecutor.TaskImpl<>(new TaskExecutor(null).executor);

    // Completes the task with a result; once the task is complete, later calls change nothing.
    public void setResult(TResult result) {
        synchronized (a.lock) {
            if (!a.completed) {
                a.result = result;
                a.successful = true;
                a.trySetComplete();
            }
        }
    }

    // Completes the task as failed with the given exception; once complete, later calls change nothing.
    public void setException(Exception exception) {
        synchronized (a.lock) {
            if (!a.completed) {
                a.exception = exception;
                a.successful = false;
                a.trySetComplete();
            }
        }
    }
}
