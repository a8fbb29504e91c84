// Stand-in for Play services' immediate pending result (as PendingResults.immediatePendingResult builds it), which
// no registry serves: a pending result whose value the caller sets at once.
package com.google.android.gms.common.api.internal;

public class ImmediatePendingResult<R> extends BasePendingResult<R>
{
    public final GoogleApiClientWrapper client;

    public ImmediatePendingResult(GoogleApiClientWrapper apiClient)
    {
        client = apiClient;
    }
}
