// Stand-in for Play services' GoogleSignInResult (com.google.android.gms.auth.api.signin), which no registry serves.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public class GoogleSignInResult
{
    private final GoogleSignInAccount account;
    private final Status status;

    public GoogleSignInResult(GoogleSignInAccount signInAccount, Status signInStatus)
    {
        account = signInAccount;
        status = signInStatus;
    }

    public GoogleSignInAccount getSignInAccount()
    {
        return account;
    }

    public Status getStatus()
    {
        return status;
    }
}
