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
    private final String id;
    /** The e-mail address, or null. */
    private final String email;
    private final Set<Scope> granted;
    private final boolean expired;

    public GoogleSignInAccount(String id, String email, Set<Scope> grantedScopes, boolean isExpired)
    {
        this.id = id;
        this.email = email;
        granted = new HashSet<>(grantedScopes);
        expired = isExpired;
    }

    public String getId()
    {
        return id;
    }

    public String getEmail()
    {
        return email;
    }

    /** The Google account, or null when there is no e-mail. */
    public Account getAccount()
    {
        return (email == null) ? null : new Account(email, "com.google");
    }

    public boolean isExpired()
    {
        // This is a fixed flag set by the constructor; the real class works it out from the
        // token's expiry time against the clock.
        return expired;
    }

    /** The granted scopes, as a copy the caller may change. */
    public Set<Scope> getGrantedScopes()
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
        dest.writeString(id);
        dest.writeString(email);
        final String[] uris = new String[granted.size()];
        int index = 0;
        for (Scope scope : granted)
        {
            uris[index++] = scope.getScopeUri();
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
