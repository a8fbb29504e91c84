// Stand-in for Play services' silent sign-in call, which no registry serves: the device's local account signs in
// without a network and is granted every scope asked for; with no account the result is SIGN_IN_REQUIRED (4).
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.common.api.internal.GoogleApiClientWrapper;

import java.util.HashSet;
import java.util.Set;

public class SilentSignInCall extends BasePendingResult<GoogleSignInResult>
{
    private final Context context;
    private final GoogleSignInOptions options;

    public SilentSignInCall(GoogleApiClientWrapper client, Context ctx, GoogleSignInOptions signInOptions)
    {
        context = ctx;
        options = signInOptions;
    }

    /** Runs the sign-in and sets its result. */
    public void run()
    {
        final Storage store = Storage.getInstance(context);
        final GoogleSignInAccount account;
        synchronized (store)
        {
            if (store.deviceAccount == null)
            {
                account = null;
            }
            else
            {
                // While the device has an account, this never fails; the real silent sign-in gives
                // SIGN_IN_REQUIRED (4) when a scope asked for has not been consented to.
                account = grant(store, options);
            }
        }
        setResult(account == null ? new GoogleSignInResult(null, new Status(4, null))
                : new GoogleSignInResult(account, Status.RESULT_SUCCESS));
    }

    /** Saves the local account with the scopes it held plus the ones asked for. Callers hold the store. */
    public static GoogleSignInAccount grant(Storage store, GoogleSignInOptions signInOptions)
    {
        final Set<Scope> scopes = new HashSet<>(signInOptions.getScopes());
        boolean email = scopes.contains(GoogleSignInOptions.SCOPE_EMAIL);
        if (store.getSavedDefaultGoogleSignInAccount() != null)
        {
            scopes.addAll(store.getSavedDefaultGoogleSignInAccount().getGrantedScopes());
            email |= store.getSavedDefaultGoogleSignInAccount().getEmail() != null;
        }
        store.savedAccount = new GoogleSignInAccount("local-account-1", email ? store.deviceAccount : null, scopes, false);
        store.savedOptions = signInOptions;
        return store.getSavedDefaultGoogleSignInAccount();
    }
}
