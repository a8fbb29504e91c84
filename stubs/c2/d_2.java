// Stand-in for Play services' GoogleApi (c2.d_2), which no registry serves: a client of one API with its
// options; calls run locally and complete on the main thread.
package c2;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class d_2<O>
{
    public final Context a;
    public final O d;

    public d_2(Context context, O options)
    {
        a = context;
        d = options;
    }

    /** doRead of a pending API call: the silent sign-in runs here. */
    public void b(int method, z1.j_2 call)
    {
        call.a();
    }

    /** doRead of a task call: the task completes with the remote call's answer on the main thread. */
    public Task c(int method, d2.o_2 call)
    {
        final TaskCompletionSource<Object> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> call.a.a(this, source));
        return source.getTask();
    }
}
