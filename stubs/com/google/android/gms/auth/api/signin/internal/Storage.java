// Stand-in for Play services' sign-in Storage (com.google.android.gms.auth.api.signin.internal), which no registry
// serves: the saved account and options of this application, plus the device's one local Google account (e-mail)
// that can sign in.
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public final class Storage
{
    private static Storage instance;

    private final Context application;
    public String deviceAccount = "player@localhost";
    public GoogleSignInAccount savedAccount;
    public GoogleSignInOptions savedOptions;

    private Storage(Context app)
    {
        application = app;
    }

    /** One store per application object. */
    public static synchronized Storage getInstance(Context context)
    {
        final Context app = context.getApplicationContext();
        // A context from another application object replaces the store and drops its saved
        // account; the real Storage keeps it in shared preferences.
        if (instance == null || instance.application != app)
        {
            instance = new Storage(app);
        }
        return instance;
    }

    public GoogleSignInAccount getSavedDefaultGoogleSignInAccount()
    {
        return savedAccount;
    }

    public GoogleSignInOptions getSavedDefaultGoogleSignInOptions()
    {
        return savedOptions;
    }
}
