// Stand-in for Play services' internal sign-in helper, which no registry serves: only its logger.
package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.common.logging.Logger;

public final class GoogleSignInCommon
{
    public static final Logger LOGGER = new Logger("GoogleSignInCommon");

    private GoogleSignInCommon()
    {
    }
}
