// Stand-in for Play Games' Games class (com.google.android.gms.games), which no registry serves: the games scope
// and the GamesOptions with their Builder.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

public final class Games
{
    public static final Scope SCOPE_GAMES_LITE = new Scope("https://www.googleapis.com/auth/games_lite");

    private Games()
    {
    }

    public static final class GamesOptions
    {
        private final GoogleSignInAccount googleSignInAccount;
        public final int variant;

        GamesOptions(GoogleSignInAccount signInAccount, int sdkVariant)
        {
            googleSignInAccount = signInAccount;
            variant = sdkVariant;
        }

        public GoogleSignInAccount getGoogleSignInAccount()
        {
            return googleSignInAccount;
        }

        public static final class Builder
        {
            public GoogleSignInAccount googleSignInAccount;
            public int sdkVariant;

            public Builder(Object first, Object second)
            {
            }

            public GamesOptions build()
            {
                return new GamesOptions(googleSignInAccount, sdkVariant);
            }
        }
    }
}
