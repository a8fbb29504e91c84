// Stand-in for Play services' GoogleSignInClient (com.google.android.gms.auth.api.signin), which no registry serves.
// Its sign-in intent stays inside the app; asking for it grants the scopes of the options to the signed-in local account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SilentSignInCall;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.GoogleApiClientWrapper;
import com.google.android.gms.common.internal.PendingResultUtil;

public class GoogleSignInClient extends GoogleApi<GoogleSignInOptions>
{
    /** A sign-in result to its account. */
    public static final PendingResultUtil.ResultConverter ACCOUNT_CONVERTER = result -> result.getSignInAccount();

    private final GoogleApiClientWrapper apiClient;

    public GoogleSignInClient(Context context, GoogleSignInOptions options)
    {
        super(context, options);
        apiClient = new GoogleApiClientWrapper(this);
    }

    public GoogleApiClientWrapper asGoogleApiClient()
    {
        return apiClient;
    }

    public Intent getSignInIntent()
    {
        final Storage store = Storage.getInstance(getApplicationContext());
        synchronized (store)
        {
            if (store.getSavedDefaultGoogleSignInAccount() != null)
            {
                // Only asking for the intent grants the options' scopes here, at once; the real
                // client grants nothing until the user finishes the sign-in screen.
                SilentSignInCall.grant(store, getApiOptions());
            }
        }
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage(getApplicationContext().getPackageName());
    }

    /** Forgets the saved account. */
    public void signOut()
    {
        final Storage store = Storage.getInstance(getApplicationContext());
        synchronized (store)
        {
            store.savedAccount = null;
            store.savedOptions = null;
        }
    }

    /** The sign-in fallback mode; 1 lets a silent sign-in be tried. */
    public int getSignInMode()
    {
        // This is a fixed value; in the real client it depends on the device.
        return 1;
    }
}
