package f1;

import android.util.Log;

import com.belrebex.framework.firebase.FeralCloudMessagingService;

/**
 * The completion listener of the push-token task: once the task has succeeded, its result is the
 * messaging token, which is handed to the engine.
 */
public final class a_2 implements h3.d_2<String>
{
    public static final a_2 a = new a_2();

    @Override
    public final void a(h3.i_2<String> task)
    {
        if (task.p())
        {
            FeralCloudMessagingService.nativeTokenObtained(task.l());
        }
        else
        {
            // A failed request gives the engine nothing; it may ask again with requestToken().
            Log.w("FeralCloudMessaging", "Push token request failed", task.k());
        }
    }
}
