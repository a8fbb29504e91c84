// Stand-in for Play services' result converter (y1.g_2), which no registry serves: a sign-in result to
// its account.
package y1;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public interface g_2
{
    GoogleSignInAccount a(b_2 result);
}
