// Stand-in for Play services' internal saved-account lookup (com.google.android.gms.auth.api.signin.a_2),
// which no registry serves.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public final class a_2
{
    private a_2()
    {
    }

    /** The saved account, as getLastSignedInAccount. */
    public static GoogleSignInAccount a(Context context)
    {
        return GoogleSignIn.getLastSignedInAccount(context);
    }
}
