// Stand-in for Play services' Continuation<TResult, TContinuationResult> (com.google.android.gms.tasks),
// which no registry serves: then(Task) runs once the source task completes, whatever its outcome.
package com.google.android.gms.tasks;

public interface Continuation<TResult, TContinuationResult> {
    TContinuationResult then(Task<TResult> task) throws Exception;
}
