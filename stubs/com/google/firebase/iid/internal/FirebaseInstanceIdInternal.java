// Stand-in for Firebase's instance-id provider, FirebaseInstanceIdInternal (com.google.firebase.iid.internal),
// which Maven Central does not serve: when one is present, the messaging token comes from its token task.
package com.google.firebase.iid.internal;

import com.google.android.gms.tasks.Task;

public interface FirebaseInstanceIdInternal
{
    /** The task that completes with the messaging token. */
    Task<String> getTokenTask();
}
