// Stand-in for Firebase's FirebaseApp (com.google.firebase), which Maven Central does not serve: the one
// default app, with no project configuration, since the messaging stand-in talks to no server.
package com.google.firebase;

public final class FirebaseApp
{
    private static FirebaseApp instance;

    private FirebaseApp()
    {
    }

    /** The default app, made on first use. */
    public static synchronized FirebaseApp getInstance()
    {
        // Firebase throws here when no default app exists.
        if (instance == null)
        {
            instance = new FirebaseApp();
        }
        return instance;
    }
}
