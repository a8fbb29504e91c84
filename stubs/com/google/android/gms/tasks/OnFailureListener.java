// Stand-in for Play services' OnFailureListener (com.google.android.gms.tasks), which no registry
// serves: onFailure(Exception) is called when the task fails.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception exception);
}
