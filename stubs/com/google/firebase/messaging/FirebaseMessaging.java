// Stand-in for Firebase's FirebaseMessaging (com.google.firebase.messaging), which Maven Central does not serve.
// It has no instance-id provider, so a token request runs on the init executor and reads the local token store.
package com.google.firebase.messaging;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class FirebaseMessaging
{
    /** The token store shared by every instance. */
    public static final c_2 o = new c_2();

    private static FirebaseMessaging instance;

    /** The instance-id provider; none in this stand-in. */
    public final u4.a_2 b;
    /** The executor token requests run on. */
    public final Executor h;

    private FirebaseMessaging()
    {
        this.b = null;
        this.h = Executors.newSingleThreadExecutor(runnable ->
        {
            Thread thread = new Thread(runnable, "Firebase-Messaging-Init");
            thread.setDaemon(true);
            return thread;
        });
    }

    /** The messaging instance of the app, made on first use. */
    public static synchronized FirebaseMessaging getInstance(j4.d_2 app)
    {
        if (instance == null)
        {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /** blockingGetToken: answers the token, waiting for it if need be. */
    public String a() throws IOException
    {
        return o.a();
    }
}
