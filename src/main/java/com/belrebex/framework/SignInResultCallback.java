/*
 * Reports a finished sign-in task to the activity as a Play services status. It passes the player
 * id on success and null when the task failed or returned no player.
 */
package com.belrebex.framework;

import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class SignInResultCallback implements OnCompleteListener
{
    public final FeralGooglePlayServices.SignInHelper owner;

    public SignInResultCallback(FeralGooglePlayServices.SignInHelper ownerIn)
    {
        owner = ownerIn;
    }

    @Override
    public final void onComplete(Task task)
    {
        final boolean success = task.isSuccessful();
        // getResult is only called after success, because Task.getResult throws for a failed task.
        final Player account = (success) ? (Player)task.getResult() : null;
        final String accountId = (account != null) ? account.getPlayerId() : null;
        ((FeralGameActivity)owner.activity()).onPlayServicesStatus(true, accountId);
    }
}
