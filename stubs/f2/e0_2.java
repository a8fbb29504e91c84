// Stand-in for Play services' PendingResultUtil status listener (f2.e0_2), which no registry serves: it
// completes a task from a finished sign-in result.
package f2;

public class e0_2
{
    private final d2.l_2<?> pending;
    private final h3.j_2 source;
    private final y1.g_2 converter;

    public e0_2(d2.l_2<?> result, h3.j_2 completionSource, y1.g_2 resultConverter)
    {
        pending = result;
        source = completionSource;
        converter = resultConverter;
    }

    /** onComplete: a signed-in result gives the account; any other status fails the task. */
    @SuppressWarnings("unchecked")
    public void a()
    {
        final y1.b_2 result = (y1.b_2) pending.pending.result();
        if (result != null && result.status.isSuccess() && result.account != null)
        {
            source.setResult(converter.a(result));
        }
        else
        {
            final int code = (result == null) ? 8 : result.status.getStatusCode();
            source.setException(new Exception("Sign-in failed with status " + code));
        }
    }
}
