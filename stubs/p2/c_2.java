// Stand-in for Play Games' Games class (p2.c_2), which no registry serves: the games scope and the
// GamesOptions with their Builder.
package p2;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

public final class c_2
{
    /** SCOPE_GAMES_LITE. */
    public static final Scope c = new Scope("https://www.googleapis.com/auth/games_lite");

    private c_2()
    {
    }

    public static final class a_2
    {
        public final GoogleSignInAccount account;
        public final int variant;

        a_2(GoogleSignInAccount signInAccount, int sdkVariant)
        {
            account = signInAccount;
            variant = sdkVariant;
        }

        public static final class a_3
        {
            public GoogleSignInAccount j;
            public int e;

            public a_3(Object first, Object second)
            {
            }

            /** build. */
            public a_2 a()
            {
                return new a_2(j, e);
            }
        }
    }
}
