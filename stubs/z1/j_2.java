// Stand-in for Play services' silent sign-in call (z1.j_2), which no registry serves: the device's local
// account signs in without a network and is granted every scope asked for; with no account the result
// is SIGN_IN_REQUIRED (4).
package z1;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

import java.util.HashSet;
import java.util.Set;

public class j_2 extends BasePendingResult<y1.b_2>
{
    private final Context context;
    private final GoogleSignInOptions options;

    public j_2(d2.f0_2 client, Context ctx, GoogleSignInOptions signInOptions)
    {
        context = ctx;
        options = signInOptions;
    }

    /** Runs the sign-in and sets its result. */
    public void a()
    {
        final q_2 store = q_2.a(context);
        final GoogleSignInAccount account;
        synchronized (store)
        {
            if (store.deviceAccount == null)
            {
                account = null;
            }
            else
            {
                account = grant(store, options);
            }
        }
        g(account == null ? new y1.b_2(null, new Status(4, null)) : new y1.b_2(account, Status.RESULT_SUCCESS));
    }

    /** Saves the local account with the scopes it held plus the ones asked for. Callers hold the store. */
    public static GoogleSignInAccount grant(q_2 store, GoogleSignInOptions signInOptions)
    {
        final Set<Scope> scopes = new HashSet<>(signInOptions.getScopes());
        boolean email = scopes.contains(GoogleSignInOptions.SCOPE_EMAIL);
        if (store.b != null)
        {
            scopes.addAll(store.b.getGrantedScopes());
            email |= store.b.getEmail() != null;
        }
        store.b = new GoogleSignInAccount("local-account-1", email ? store.deviceAccount : null, scopes, false);
        store.c = signInOptions;
        return store.b;
    }
}
