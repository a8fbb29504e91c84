// Stand-in for Play services' ClientSettings (com.google.android.gms.common.internal), which Maven Central does
// not serve: the account a client is built for (null for the default account).
package com.google.android.gms.common.internal;

import android.accounts.Account;

public final class ClientSettings
{
    private final Account account;

    public ClientSettings(Account account)
    {
        this.account = account;
    }

    public Account getAccount()
    {
        return account;
    }
}
