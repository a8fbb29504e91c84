// Stand-in for Firebase's instance-id provider (u4.a_2), which Maven Central does not serve: when one is
// present, the messaging token comes from its token task.
package u4;

import com.google.android.gms.tasks.Task;

public interface a_2
{
    /** getTokenTask: the task that completes with the messaging token. */
    Task<String> b();
}
