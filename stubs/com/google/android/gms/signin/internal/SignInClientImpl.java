// Stand-in for Play services' sign-in client (SignInClientImpl), which Maven Central does not serve. It is plain:
// it keeps what it was built with and talks to no service.
package com.google.android.gms.signin.internal;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

public final class SignInClientImpl implements Api.Client
{
    public final Context context;
    public final Looper looper;
    public final ClientSettings clientSettings;
    public final Bundle signInOptions;
    public final GoogleApiClient.ConnectionCallbacks connectionCallbacks;
    public final GoogleApiClient.OnConnectionFailedListener failureListener;

    public SignInClientImpl(Context context, Looper looper, ClientSettings clientSettings, Bundle signInOptions,
            GoogleApiClient.ConnectionCallbacks connectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener failureListener)
    {
        this.context = context;
        this.looper = looper;
        this.clientSettings = clientSettings;
        this.signInOptions = signInOptions;
        this.connectionCallbacks = connectionCallbacks;
        this.failureListener = failureListener;
    }

    /** Builds the sign-in options bundle from the client settings: the account name, when there is one. */
    public static Bundle createBundleFromClientSettings(ClientSettings clientSettings)
    {
        Bundle bundle = new Bundle();
        if (clientSettings != null && clientSettings.getAccount() != null)
        {
            bundle.putString("accountName", clientSettings.getAccount().name);
        }
        return bundle;
    }
}
