// Stand-in for Play services' UserRecoverableAuthException, which no registry serves: an auth failure
// the user can resolve through an intent.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException
{
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent resolution)
    {
        super(message);
        intent = resolution;
    }

    public Intent getIntent()
    {
        return (intent == null) ? null : new Intent(intent);
    }
}
