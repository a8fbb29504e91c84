/*
 * Builds the sign-in client for a Google API client. It returns a SignInClientImpl, passing a
 * bundle derived from the same client settings.
 */
package auth;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.signin.internal.SignInClientImpl;

public final class AuthClientFactory extends Api.AbstractClientBuilder {
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object options, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener failureListener) {
        // The options must be a NoOptions, since a non-null value of another type throws
        // ClassCastException here; the cast value is not used further.
        NoOptions signInOptions = (NoOptions) options;
        return new SignInClientImpl(context, looper, clientSettings, SignInClientImpl.createBundleFromClientSettings(clientSettings), connectionCallbacks, failureListener);
    }
}
