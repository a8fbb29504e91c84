// Stand-in for Play services' GoogleApiClient (com.google.android.gms.common.api), which Maven Central does not
// serve: only the connection listener types that sign-in client builders take.
package com.google.android.gms.common.api;

public abstract class GoogleApiClient
{
    /** Told when a client connects or its connection is suspended. */
    public interface ConnectionCallbacks
    {
    }

    /** Told when a client fails to connect. */
    public interface OnConnectionFailedListener
    {
    }
}
