/*
 * A client builder that expects StubOptions as its options object and casts it first.
 */
package auth;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

public final class StubClientFactory extends Api.AbstractClientBuilder {
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object o, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener failureListener) {
        // A non-null options value of any other type fails this cast with ClassCastException.
        StubOptions stubOptions = (StubOptions) o;
        throw null;
    }
}
