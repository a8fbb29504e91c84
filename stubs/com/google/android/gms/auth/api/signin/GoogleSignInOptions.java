// Stand-in for Play services' GoogleSignInOptions and its Builder, which no registry serves: the scopes
// and account a sign-in asks for.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class GoogleSignInOptions
{
    /** The e-mail scope, asked for with Builder.requestEmail(). */
    public static final Scope SCOPE_EMAIL = new Scope("email");
    /** The games scope only. */
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new Builder().requestScopes(Games.SCOPE_GAMES_LITE).build();

    private final Set<Scope> scopes;
    private final Account account;
    private final boolean serverAuthCodeRequested;
    private final boolean idTokenRequested;
    private final String serverClientId;

    private GoogleSignInOptions(Set<Scope> requested, Account account)
    {
        scopes = new HashSet<>(requested);
        this.account = account;
        // These are always false, false and null, since this Builder cannot set them; the real
        // Builder offers requestServerAuthCode and requestIdToken.
        serverAuthCodeRequested = false;
        idTokenRequested = false;
        serverClientId = null;
    }

    /** The requested scopes. */
    public Collection<Scope> getScopes()
    {
        return new ArrayList<>(scopes);
    }

    public Account getAccount()
    {
        return account;
    }

    public boolean isServerAuthCodeRequested()
    {
        return serverAuthCodeRequested;
    }

    public boolean isIdTokenRequested()
    {
        return idTokenRequested;
    }

    public String getServerClientId()
    {
        return serverClientId;
    }

    public static final class Builder
    {
        public final Set<Scope> scopes = new HashSet<>();
        public Account account;

        public Builder()
        {
        }

        public Builder(GoogleSignInOptions options)
        {
            scopes.addAll(options.scopes);
            account = options.account;
        }

        public Builder requestScopes(Scope scope, Scope... more)
        {
            scopes.add(scope);
            for (Scope extra : more)
            {
                scopes.add(extra);
            }
            return this;
        }

        public Builder requestEmail()
        {
            scopes.add(SCOPE_EMAIL);
            return this;
        }

        public GoogleSignInOptions build()
        {
            return new GoogleSignInOptions(scopes, account);
        }
    }
}
