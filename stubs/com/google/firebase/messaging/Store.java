// Stand-in for Firebase messaging's token store (com.google.firebase.messaging), which Maven Central does
// not serve. It hands out a local token: made once per process, with no server behind it.
package com.google.firebase.messaging;

import java.util.UUID;

public final class Store
{
    private String token;

    /** The stored token, made on first use. */
    public synchronized String getToken()
    {
        if (token == null)
        {
            // Memory only; Firebase's store persists tokens across processes.
            token = "local-" + UUID.randomUUID();
        }
        return token;
    }
}
