// Stand-in for Play services' OnCompleteListener<TResult> (com.google.android.gms.tasks), which no
// registry serves: onComplete(Task) is called when the task completes, whatever its outcome.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
