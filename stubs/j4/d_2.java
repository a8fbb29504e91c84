// Stand-in for Firebase's FirebaseApp (j4.d_2), which Maven Central does not serve: the one default app,
// with no project configuration, since the messaging stand-in talks to no server.
package j4;

public final class d_2
{
    private static d_2 instance;

    private d_2()
    {
    }

    /** getInstance: the default app, made on first use. */
    public static synchronized d_2 c()
    {
        if (instance == null)
        {
            instance = new d_2();
        }
        return instance;
    }
}
