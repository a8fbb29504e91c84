// Stand-in for Play Games' players client (a3.d_2), which no registry serves.
package a3;

import android.app.Activity;

public class d_2 extends com.google.android.gms.common.api.GoogleApi<p2.c_2.a_2>
{
    public d_2(Activity activity, p2.c_2.a_2 options)
    {
        super(activity, options);
    }
}
