// Stand-in for Play services' GoogleAuthUtil, which no registry serves: it hands out local access tokens
// for the device's signed-in local account, with no network; other accounts get GoogleAuthException.
package com.google.android.gms.auth;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class GoogleAuthUtil
{
    private static final Set<String> issued = new HashSet<>();

    private GoogleAuthUtil()
    {
    }

    /** A token for the account and scope ("oauth2:" scopes); a cleared token is never issued again. */
    public static synchronized String getToken(Context context, String accountName, String scope)
            throws GoogleAuthException
    {
        final com.google.android.gms.auth.api.signin.GoogleSignInAccount account =
                com.google.android.gms.auth.api.signin.GoogleSignIn.getLastSignedInAccount(context);
        // The scope is ignored and nothing goes to a network; the real GoogleAuthUtil asks
        // Google's servers for an OAuth token and throws if called on the main thread.
        if (account == null || accountName == null || !accountName.equals(account.getEmail()))
        {
            throw new GoogleAuthException("BadAuthentication: no signed-in account " + accountName);
        }
        final String token = "local." + UUID.randomUUID();
        issued.add(token);
        return token;
    }

    public static synchronized void clearToken(Context context, String token)
    {
        issued.remove(token);
    }
}
