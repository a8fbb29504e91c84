/*
 * Checks that any two NoOptions objects are equal, with the same hash as the shared INSTANCE, yet
 * unequal to a StubOptions. It also checks that AuthClientFactory.buildClient turns NoOptions into
 * a SignInClientImpl, while any other options type makes the build throw ClassCastException.
 */
package auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.signin.internal.SignInClientImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthClientFactoryTest {

    @Test
    public void noOptionsAreAllEqualAndBuildTheSignInClient() {
        NoOptions other = new NoOptions();
        assertEquals(NoOptions.INSTANCE, other);
        assertEquals(NoOptions.INSTANCE.hashCode(), other.hashCode());
        assertNotEquals(NoOptions.INSTANCE, new StubOptions());

        // A ClientSettings built from null and two null trailing arguments are enough here,
        // because the test checks only the type of the client that comes back.
        Api.Client client = new AuthClientFactory().buildClient(RuntimeEnvironment.getApplication(),
                Looper.getMainLooper(), new ClientSettings(null), other, null, null);
        assertTrue(client instanceof SignInClientImpl);
    }

    @Test(expected = ClassCastException.class)
    public void otherOptionsAreRefused() {
        new AuthClientFactory().buildClient(RuntimeEnvironment.getApplication(), Looper.getMainLooper(),
                new ClientSettings(null), new StubOptions(), null, null);
    }
}
