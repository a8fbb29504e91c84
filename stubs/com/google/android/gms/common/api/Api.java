// Stand-in for Play services' Api (com.google.android.gms.common.api), which Maven Central does not serve: the
// types a sign-in client builder is written against.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.internal.ClientSettings;

public final class Api
{
    private Api()
    {
    }

    /** The client builder: builds an API's client for its options. */
    public abstract static class AbstractClientBuilder<T extends Client, O>
    {
        public abstract T buildClient(Context context, Looper looper, ClientSettings clientSettings, O options,
                GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                GoogleApiClient.OnConnectionFailedListener failureListener);
    }

    /** The options type an API is built with. */
    public interface ApiOptions
    {
    }

    /** A client that an API's builder hands out. */
    public interface Client
    {
    }
}
