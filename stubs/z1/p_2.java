// Stand-in for Play services' internal sign-in helper (z1.p_2), which no registry serves: only its logger.
package z1;

public final class p_2
{
    public static final i2.a_2 a = new i2.a_2("GoogleSignInCommon");

    private p_2()
    {
    }
}
