// Stand-in for Play services' GoogleSignIn, which no registry serves. The device holds one local Google
// account that signs in without a network; a test may remove it with removeDeviceAccount.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

import com.google.android.gms.auth.api.signin.internal.Storage;

import com.google.android.gms.common.api.Scope;

import java.util.Arrays;

public final class GoogleSignIn
{
    private GoogleSignIn()
    {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context)
    {
        final Storage store = Storage.getInstance(context);
        synchronized (store)
        {
            // This account is held only in memory and is lost with the process; the real sign-in
            // keeps it in shared preferences.
            return store.getSavedDefaultGoogleSignInAccount();
        }
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes)
    {
        return account != null && account.getGrantedScopes().containsAll(Arrays.asList(scopes));
    }

    /** Test use only: the device has no Google account, so every sign-in fails. */
    public static void removeDeviceAccount(Context context)
    {
        final Storage store = Storage.getInstance(context);
        synchronized (store)
        {
            store.deviceAccount = null;
            store.savedAccount = null;
            store.savedOptions = null;
        }
    }
}
