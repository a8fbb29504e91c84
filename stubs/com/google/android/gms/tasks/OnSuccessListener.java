// Stand-in for Play services' OnSuccessListener<TResult> (com.google.android.gms.tasks), which no
// registry serves: onSuccess(result) is called when the task succeeds.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
