// Stand-in for Play services' GoogleSignInResult (y1.b_2), which no registry serves.
package y1;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public class b_2
{
    public final GoogleSignInAccount account;
    public final Status status;

    public b_2(GoogleSignInAccount signInAccount, Status signInStatus)
    {
        account = signInAccount;
        status = signInStatus;
    }
}
