// Stand-in for Play services' OptionalPendingResult (d2.l_2), which no registry serves.
package d2;

import com.google.android.gms.common.api.internal.BasePendingResult;

public class l_2<R>
{
    public final BasePendingResult<R> pending;

    public l_2(BasePendingResult<R> result)
    {
        pending = result;
    }

    /** addStatusListener. */
    public void b(f2.e0_2 listener)
    {
        pending.addStatusListener(listener);
    }
}
