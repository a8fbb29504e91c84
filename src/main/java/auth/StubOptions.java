package auth;

/**
 * The options type of the second sign-in client builder. It carries no settings.
 */
public final class StubOptions implements c2.a_2.d_2 {
}
