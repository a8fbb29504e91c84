package com.belrebex.framework;

import com.google.android.gms.games.Player;

public final class SignInResultCallback implements h3.d_2
{
    public final FeralGooglePlayServices.SignInHelper owner;

    public SignInResultCallback(FeralGooglePlayServices.SignInHelper ownerIn)
    {
        owner = ownerIn;
    }

    @Override
    public final void a(h3.i_2 task)
    {
        // The status is reported as true even when the task failed. In that case only the account
        // id is null.
        final boolean success = task.p();
        final Player account = (success) ? (Player)task.l() : null;
        final String accountId = (account != null) ? account.getPlayerId() : null;
        ((FeralGameActivity)owner.activity()).onPlayServicesStatus(true, accountId);
    }
}
