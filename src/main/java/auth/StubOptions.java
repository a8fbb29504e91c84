package auth;

import com.google.android.gms.common.api.Api;

/**
 * The options type of the second sign-in client builder. It carries no settings.
 */
public final class StubOptions implements Api.ApiOptions {
}
