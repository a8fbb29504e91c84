// Stand-in for Play services' ClientSettings (f2.c_2), which Maven Central does not serve: the account
// a client is built for (null for the default account).
package f2;

import android.accounts.Account;

public final class c_2
{
    public final Account a;

    public c_2(Account account)
    {
        this.a = account;
    }
}
