// Stand-in for Play services' GoogleSignInClient (y1.a_2), which no registry serves. Its sign-in intent
// stays inside the app; asking for it grants the scopes of the options to the signed-in local account.
package y1;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public class a_2 extends c2.d_2<GoogleSignInOptions>
{
    public static final g_2 k = result -> result.account;

    public final d2.f0_2 h;

    public a_2(Context context, GoogleSignInOptions options)
    {
        super(context, options);
        h = new d2.f0_2(this);
    }

    /** getSignInIntent. */
    public Intent d()
    {
        final z1.q_2 store = z1.q_2.a(a);
        synchronized (store)
        {
            if (store.b != null)
            {
                z1.j_2.grant(store, d);
            }
        }
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage(a.getPackageName());
    }

    /** signOut: forgets the saved account. */
    public void e()
    {
        final z1.q_2 store = z1.q_2.a(a);
        synchronized (store)
        {
            store.b = null;
            store.c = null;
        }
    }

    /** The sign-in fallback mode; 1 lets a silent sign-in be tried. */
    public int f()
    {
        return 1;
    }
}
