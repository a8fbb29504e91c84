package auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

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

        c2.a_2.f_2 client = new AuthClientFactory().a(RuntimeEnvironment.getApplication(),
                Looper.getMainLooper(), new f2.c_2(null), other, null, null);
        assertTrue(client instanceof f3.a_2);
    }

    @Test(expected = ClassCastException.class)
    public void otherOptionsAreRefused() {
        new AuthClientFactory().a(RuntimeEnvironment.getApplication(), Looper.getMainLooper(),
                new f2.c_2(null), new StubOptions(), null, null);
    }
}
