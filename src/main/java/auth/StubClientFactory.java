package auth;

import android.content.Context;
import android.os.Looper;

public final class StubClientFactory extends c2.a_2.a_3 {
    @Override
    public final c2.a_2.f_2 a(Context context, Looper looper, f2.c_2 clientSettings, Object o, c2.e.a_2 connectionCallbacks, c2.e.b_2 failureListener) {
        // Options must be StubOptions or null, or this cast fails.
        StubOptions stubOptions = (StubOptions) o;
        throw null;
    }
}
