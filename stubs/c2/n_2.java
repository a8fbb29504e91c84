// Stand-in for Play services' immediate pending result (c2.n_2), which no registry serves: a pending
// result whose value the caller sets at once.
package c2;

import com.google.android.gms.common.api.internal.BasePendingResult;

public class n_2<R> extends BasePendingResult<R>
{
    public final d2.f0_2 client;

    public n_2(d2.f0_2 apiClient)
    {
        client = apiClient;
    }
}
