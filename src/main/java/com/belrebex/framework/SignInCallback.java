package com.belrebex.framework;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.Objects;

/**
 * Callback for a sign-in task: a successful result hands over the
 * {@link com.google.android.gms.auth.api.signin.GoogleSignInAccount GoogleSignInAccount},
 * otherwise the sign-in activity is started.
 */
public final class SignInCallback implements h3.d_2
{
    public final FeralGooglePlayServices.SignInHelper helper;

    public SignInCallback(FeralGooglePlayServices.SignInHelper helper0)
    {
        this.helper = helper0;
    }

    @Override
    public final void a(h3.i_2 task)
    {
        FeralGooglePlayServices.SignInHelper helper;

        helper = this.helper;

        Objects.requireNonNull(helper);
        // On failure the sign-in screen is started for result with request code 1001, and the
        // activity's result handling must match that code.
        if (task.p())
        {
            helper.onAccountReady((GoogleSignInAccount) task.l());
        }
        else
        {
            helper.googlePlay.activity.startActivityForResult(helper.client.getSignInIntent(), 1001);
        }
    }
}
