// Stand-in for Firebase's FirebaseMessaging (com.google.firebase.messaging), which Maven Central does not serve.
// It has no instance-id provider, so a token request runs on the init executor and reads the local token store.
package com.google.firebase.messaging;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class FirebaseMessaging
{
    /** The token store shared by every instance. */
    public static final Store store = new Store();

    private static FirebaseMessaging instance;

    /** The instance-id provider; none in this stand-in. */
    public final FirebaseInstanceIdInternal iid;
    /** The executor token requests run on. */
    public final Executor initExecutor;

    private FirebaseMessaging()
    {
        this.iid = null;
        this.initExecutor = Executors.newSingleThreadExecutor(runnable ->
        {
            Thread thread = new Thread(runnable, "Firebase-Messaging-Init");
            thread.setDaemon(true);
            return thread;
        });
    }

    /** The messaging instance of the app, made on first use. */
    public static synchronized FirebaseMessaging getInstance(FirebaseApp app)
    {
        // The app argument is ignored; all apps share one instance.
        if (instance == null)
        {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /** Answers the token, waiting for it if need be. */
    public String blockingGetToken() throws IOException
    {
        // Never contacts a server or throws; Firebase fetches missing tokens remotely.
        return store.getToken();
    }
}
