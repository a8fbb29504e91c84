// Stand-in for Play services' GoogleSignInOptions and its Builder, which no registry serves: the scopes
// and account a sign-in asks for.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class GoogleSignInOptions
{
    /** The e-mail scope, asked for with Builder.b(). */
    public static final Scope p = new Scope("email");
    /** DEFAULT_GAMES_SIGN_IN: the games scope only. */
    public static final GoogleSignInOptions o = new Builder().requestScopes(p2.c_2.c).build();

    private final Set<Scope> scopes;
    public final Account f;
    public final boolean h;
    public final boolean g;
    public final String j;

    private GoogleSignInOptions(Set<Scope> requested, Account account)
    {
        scopes = new HashSet<>(requested);
        f = account;
        h = false;
        g = false;
        j = null;
    }

    /** The requested scopes. */
    public Collection<Scope> i0()
    {
        return new ArrayList<>(scopes);
    }

    public static final class Builder
    {
        public final Set<Scope> a = new HashSet<>();
        public Account f;

        public Builder()
        {
        }

        public Builder(GoogleSignInOptions options)
        {
            a.addAll(options.scopes);
            f = options.f;
        }

        public Builder requestScopes(Scope scope, Scope... more)
        {
            a.add(scope);
            for (Scope extra : more)
            {
                a.add(extra);
            }
            return this;
        }

        /** requestEmail. */
        public Builder b()
        {
            a.add(p);
            return this;
        }

        public GoogleSignInOptions build()
        {
            return new GoogleSignInOptions(a, f);
        }
    }
}
