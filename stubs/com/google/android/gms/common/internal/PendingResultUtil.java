// Stand-in for Play services' PendingResultUtil (com.google.android.gms.common.internal), which no registry serves:
// only its ResultConverter, here from a sign-in result to its account.
package com.google.android.gms.common.internal;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

public final class PendingResultUtil
{
    private PendingResultUtil()
    {
    }

    public interface ResultConverter
    {
        GoogleSignInAccount convert(GoogleSignInResult result);
    }
}
