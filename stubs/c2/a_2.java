// Stand-in for Play services' Api (c2.a_2), which Maven Central does not serve: the types a sign-in
// client builder is written against.
package c2;

import android.content.Context;
import android.os.Looper;

public final class a_2
{
    private a_2()
    {
    }

    /** The client builder: builds an API's client for its options. */
    public abstract static class a_3<T extends f_2, O>
    {
        public abstract T a(Context context, Looper looper, f2.c_2 clientSettings, O options,
                c2.e.a_2 connectionCallbacks, c2.e.b_2 failureListener);
    }

    /** The options type an API is built with. */
    public interface d_2
    {
    }

    /** A client that an API's builder hands out. */
    public interface f_2
    {
    }
}
