// Stand-in for Play services' sign-in storage (z1.q_2), which no registry serves: the saved account and
// options of this application, plus the device's one local Google account (e-mail) that can sign in.
package z1;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public final class q_2
{
    private static q_2 instance;

    private final Context application;
    public String deviceAccount = "player@localhost";
    public GoogleSignInAccount b;
    public GoogleSignInOptions c;

    private q_2(Context app)
    {
        application = app;
    }

    /** getInstance: one store per application object. */
    public static synchronized q_2 a(Context context)
    {
        final Context app = context.getApplicationContext();
        if (instance == null || instance.application != app)
        {
            instance = new q_2(app);
        }
        return instance;
    }
}
