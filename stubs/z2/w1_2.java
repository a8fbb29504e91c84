// Stand-in for Play Games' "load current player" call (z2.w1_2), which no registry serves: the signed-in
// local account plays as the local player; with no account the call fails.
package z2;

import com.google.android.gms.common.api.GoogleApi;

public class w1_2
{
    public void accept(GoogleApi<?> client, h3.j_2<Object> source)
    {
        final Object options = client.getApiOptions();
        if (options instanceof p2.c_2.a_2 && ((p2.c_2.a_2) options).account != null)
        {
            source.setResult(new p2.d_2("LocalPlayer"));
        }
        else
        {
            source.setException(new Exception("No signed-in account for the games client"));
        }
    }
}
