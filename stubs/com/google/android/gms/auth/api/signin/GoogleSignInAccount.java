// Stand-in for Play services' GoogleSignInAccount, which no registry serves: the signed-in account, with
// its id, e-mail (given only when e-mail was asked for) and granted scopes.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;

import java.util.HashSet;
import java.util.Set;

public final class GoogleSignInAccount implements Parcelable
{
    /** The account id. */
    public final String e;
    /** The e-mail address, or null. */
    public final String g;
    private final Set<Scope> granted;
    private final boolean expired;

    public GoogleSignInAccount(String id, String email, Set<Scope> grantedScopes, boolean isExpired)
    {
        e = id;
        g = email;
        granted = new HashSet<>(grantedScopes);
        expired = isExpired;
    }

    /** getAccount: the Google account, or null when there is no e-mail. */
    public Account x()
    {
        return (g == null) ? null : new Account(g, "com.google");
    }

    public Account getAccount()
    {
        return x();
    }

    /** isExpired. */
    public boolean k0()
    {
        return expired;
    }

    public boolean isExpired()
    {
        return k0();
    }

    /** The granted scopes, as a copy the caller may change. */
    public Set<Scope> i0()
    {
        return new HashSet<>(granted);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(e);
        dest.writeString(g);
        final String[] uris = new String[granted.size()];
        int index = 0;
        for (Scope scope : granted)
        {
            uris[index++] = scope.uri;
        }
        dest.writeStringArray(uris);
        dest.writeInt(expired ? 1 : 0);
    }

    public static final Creator<GoogleSignInAccount> CREATOR = new Creator<GoogleSignInAccount>()
    {
        @Override
        public GoogleSignInAccount createFromParcel(Parcel source)
        {
            final String id = source.readString();
            final String email = source.readString();
            final Set<Scope> scopes = new HashSet<>();
            for (String uri : source.createStringArray())
            {
                scopes.add(new Scope(uri));
            }
            return new GoogleSignInAccount(id, email, scopes, source.readInt() != 0);
        }

        @Override
        public GoogleSignInAccount[] newArray(int size)
        {
            return new GoogleSignInAccount[size];
        }
    };
}
