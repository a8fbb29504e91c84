// Stand-in for Play services' sign-in client (f3.a_2), which Maven Central does not serve. It is plain:
// it keeps what it was built with and talks to no service.
package f3;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

public final class a_2 implements c2.a_2.f_2
{
    public final Context context;
    public final Looper looper;
    public final f2.c_2 clientSettings;
    public final Bundle signInOptions;
    public final c2.e.a_2 connectionCallbacks;
    public final c2.e.b_2 failureListener;

    public a_2(Context context, Looper looper, f2.c_2 clientSettings, Bundle signInOptions,
            c2.e.a_2 connectionCallbacks, c2.e.b_2 failureListener)
    {
        this.context = context;
        this.looper = looper;
        this.clientSettings = clientSettings;
        this.signInOptions = signInOptions;
        this.connectionCallbacks = connectionCallbacks;
        this.failureListener = failureListener;
    }

    /** Builds the sign-in options bundle from the client settings: the account name, when there is one. */
    public static Bundle I(f2.c_2 clientSettings)
    {
        Bundle bundle = new Bundle();
        if (clientSettings != null && clientSettings.a != null)
        {
            bundle.putString("accountName", clientSettings.a.name);
        }
        return bundle;
    }
}
