// Stand-in for Play services' GoogleApiClient wrapper of a GoogleApi (d2.f0_2), which no registry serves.
package d2;

public class f0_2
{
    public final c2.d_2<?> b;

    public f0_2(c2.d_2<?> api)
    {
        b = api;
    }
}
