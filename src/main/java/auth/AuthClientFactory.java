package auth;

import android.content.Context;
import android.os.Looper;

public final class AuthClientFactory extends c2.a_2.a_3 {
    @Override
    public final c2.a_2.f_2 a(Context context, Looper looper, f2.c_2 clientSettings, Object options, c2.e.a_2 connectionCallbacks, c2.e.b_2 failureListener) {
        // Options must be NoOptions or null. Any other type fails this cast.
        NoOptions signInOptions = (NoOptions) options;
        return new f3.a_2(context, looper, clientSettings, f3.a_2.I(clientSettings), connectionCallbacks, failureListener);
    }
}
