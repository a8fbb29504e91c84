/*
 * Holds one shared instance of each client factory, created once when the class loads.
 */
package auth;

import com.google.android.gms.common.api.Scope;

public final class AuthConstants {

    public static final AuthClientFactory clientFactory = new AuthClientFactory();
    public static final StubClientFactory stubClientFactory = new StubClientFactory();

    // The scopes are built but not kept.
    static {
        new Scope("profile");
        new Scope("email");
    }

}
