// Stand-in for Play services' GoogleApiClient (c2.e), which Maven Central does not serve: only the
// connection listener types that sign-in client builders take.
package c2;

public abstract class e
{
    /** Told when a client connects or its connection is suspended. */
    public interface a_2
    {
    }

    /** Told when a client fails to connect. */
    public interface b_2
    {
    }
}
