// Stand-in for Play services' GoogleApiClient view of a GoogleApi (what GoogleApi.asGoogleApiClient hands out),
// which no registry serves.
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.GoogleApi;

public class GoogleApiClientWrapper
{
    public final GoogleApi<?> googleApi;

    public GoogleApiClientWrapper(GoogleApi<?> api)
    {
        googleApi = api;
    }
}
