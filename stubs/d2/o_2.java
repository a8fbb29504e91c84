// Stand-in for Play services' TaskApiCall and its Builder (d2.o_2), which no registry serves.
package d2;

public class o_2
{
    public final z2.w1_2 a;

    public o_2(z2.w1_2 remoteCall)
    {
        a = remoteCall;
    }

    public static class a_2<R>
    {
        public z2.w1_2 a;

        /** build. */
        public o_2 a()
        {
            return new o_2(a);
        }
    }
}
