package com.belrebex.framework;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Objects;

/**
 * Callback for a sign-in task: a successful result hands over the
 * {@link com.google.android.gms.auth.api.signin.GoogleSignInAccount GoogleSignInAccount},
 * otherwise the sign-in activity is started.
 */
public final class SignInCallback implements OnCompleteListener
{
    public final FeralGooglePlayServices.SignInHelper helper;

    public SignInCallback(FeralGooglePlayServices.SignInHelper helper)
    {
        this.helper = helper;
    }

    @Override
    public final void onComplete(Task task)
    {
        Objects.requireNonNull(helper);
        // On failure the sign-in screen is started for result with request code 1001, and the
        // activity's result handling must match that code.
        if (task.isSuccessful())
        {
            helper.onAccountReady((GoogleSignInAccount) task.getResult());
        }
        else
        {
            helper.googlePlay.activity.startActivityForResult(helper.client.getSignInIntent(), 1001);
        }
    }
}
