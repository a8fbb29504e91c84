// Stand-in for Play services' PendingResultUtil status listener, which no registry serves: it completes a task
// from a finished sign-in result.
package com.google.android.gms.common.internal;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.internal.OptionalPendingResultImpl;
import com.google.android.gms.tasks.TaskCompletionSource;

public class PendingResultTaskListener
{
    private final OptionalPendingResultImpl<?> pending;
    private final TaskCompletionSource source;
    private final PendingResultUtil.ResultConverter converter;

    public PendingResultTaskListener(OptionalPendingResultImpl<?> result, TaskCompletionSource completionSource,
            PendingResultUtil.ResultConverter resultConverter)
    {
        pending = result;
        source = completionSource;
        converter = resultConverter;
    }

    /** A signed-in result gives the account; any other status fails the task. */
    @SuppressWarnings("unchecked")
    public void onComplete()
    {
        final GoogleSignInResult result = (GoogleSignInResult) pending.pending.result();
        if (result != null && result.getStatus().isSuccess() && result.getSignInAccount() != null)
        {
            source.setResult(converter.convert(result));
        }
        else
        {
            final int code = (result == null) ? 8 : result.getStatus().getStatusCode();
            // Play services fails the task with an ApiException carrying the status; this stub
            // uses a plain Exception, so the code survives only in the message.
            source.setException(new Exception("Sign-in failed with status " + code));
        }
    }
}
