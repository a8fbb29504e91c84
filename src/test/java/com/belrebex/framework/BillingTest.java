/*
 * Runs in-app purchases through the FeralGoogleBillingServices that MainActivity owns, shaping the
 * store's answers with b_2 and reading the outcome from the calls EngineCalls records. Billing
 * work moves back and forth between the main looper and its task runner's executor. For that
 * reason await and settle alternately idle the looper and push an empty task through the executor
 * until the expected calls appear. Acknowledgement and consumption are called on the billing
 * object directly, and private methods and fields are reached by reflection.
 */
package com.belrebex.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;

import com.android.billingclient.api.b_2;
import com.belrebex.engine.EngineCalls;
import com.belrebex.framework.fragments.FeralCommonDialog;
import com.belrebex.medieval2_android.R;
import com.belrebex.medieval2_android.MainActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.internal.Storage;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * In-app purchases through the activity's engine-facing calls, with the billing stand-in (which
 * answers unpaid unless a test says otherwise) and the engine stand-in recording what reaches the
 * engine.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingTest
{
    private MainActivity activity;
    private FeralGoogleBillingServices billing;

    @Before
    public void setUp()
    {
        // Both are reset before the activity is built, so nothing a previous test left behind can
        // reach this test's setup calls.
        b_2.reset();
        EngineCalls.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        billing = activity.getBilling();
        // A null billing object would break every test with a null pointer, so this assert fails
        // early with its own message.
        assertNotNull("the manifest enables billing", billing);
    }

    /** Runs the UI thread and the billing executor until cond holds. */
    private void await(BooleanSupplier cond) throws Exception
    {
        // There are up to 500 rounds, each a settle(1) plus a 10 ms sleep, so at least 5 s of real
        // time pass before the assert fails. Its message lists every recorded engine call.
        for (int i = 0; i < 500 && !cond.getAsBoolean(); i++)
        {
            settle(1);
            Thread.sleep(10);
        }
        assertTrue("timed out; engine calls: " + EngineCalls.calls, cond.getAsBoolean());
    }

    /** Lets work that billing posts back and forth between the UI thread and its executor finish. */
    private void settle(int rounds) throws Exception
    {
        for (int i = 0; i < rounds; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            // Waiting, for up to 5 s, on an empty task lets work already queued on the executor go
            // first. The final idle below then runs whatever that work posted back to the looper.
            billing.mTaskRunner.executor.submit(() -> { }).get(5, TimeUnit.SECONDS);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> calls(String name)
    {
        return EngineCalls.named(name);
    }

    /** The "please wait" or pending dialog billing shows, while it is open. */
    private FeralCommonDialog billingDialog()
    {
        // Dialogs are matched by the processing title in their message, and only while the
        // fragment is added, so a dismissed dialog counts as closed.
        final String title = activity.getString(R.string.RemoteResources_IAPProcessingTitle);
        for (Fragment f : activity.getFragmentManager().getFragments())
        {
            if (f instanceof FeralCommonDialog && f.isAdded() && title.equals(((FeralCommonDialog) f).message))
            {
                return (FeralCommonDialog) f;
            }
        }
        return null;
    }

    private static String tokenOf(String call)
    {
        // Takes the first purchaseToken value out of the JSON text inside a recorded call, and
        // fails the test if there is none.
        final Matcher m = Pattern.compile("\"purchaseToken\":\"([^\"]+)\"").matcher(call);
        assertTrue(call, m.find());
        return m.group(1);
    }

    @Test
    public void productDetailsReachTheEngine() throws Exception
    {
        billing.refreshInAppProductsList();
        await(() -> !calls("nativeProductDetails").isEmpty());
        // The details are passed as JSON, so the known product id appears inside the call's text.
        assertTrue(calls("nativeProductDetails").get(0).contains("\"productId\":\"kingdoms\""));
        // Every queue run hands the engine the hashed account ID of the signed-in player.
        assertTrue(calls("nativeSetObfuscatedAccountID").get(0).matches("nativeSetObfuscatedAccountID\\([0-9a-f]{32}\\)"));
    }

    @Test
    public void restoreUnlocksOnlyWhatIsOwnedAndAcknowledged() throws Exception
    {
        // With nothing owned, a restore still fetches product details but unlocks nothing.
        // settle(10) gives late calls time to show up before the empty list is checked.
        billing.refreshInAppPurchases();
        await(() -> !calls("nativeProductDetails").isEmpty());
        settle(10);
        assertEquals(Collections.emptyList(), calls("nativeProcessPurchaseItems"));

        // Once the purchase is owned, the restore's call must start with true, carry its token and
        // end with true.
        b_2.addOwnedPurchase("kingdoms", "owned-1");
        billing.refreshInAppPurchases();
        await(() -> !calls("nativeProcessPurchaseItems").isEmpty());
        final String call = calls("nativeProcessPurchaseItems").get(0);
        assertTrue(call, call.startsWith("nativeProcessPurchaseItems(true, [") && call.contains("owned-1") && call.endsWith(", true)"));
    }

    @Test
    public void purchaseIsLeftUnpaidByDefault() throws Exception
    {
        billing.requestPurchase("kingdoms");
        await(() -> !calls("nativeRequestPurchaseCompleted").isEmpty());
        settle(10);
        // The buyer cancels: result 3, reported once, and nothing is unlocked or acknowledged.
        assertEquals(Arrays.asList("nativeRequestPurchaseCompleted(3, kingdoms)"), calls("nativeRequestPurchaseCompleted"));
        assertEquals(Collections.emptyList(), calls("nativeAcknowledgePurchase"));
        assertTrue(calls("nativeProcessPurchaseItems").stream().noneMatch(c -> c.startsWith("nativeProcessPurchaseItems(true")));
        assertFalse(billing.isBusy());
    }

    @Test
    public void paidPurchaseIsAcknowledgedThenCompleted() throws Exception
    {
        // When the launch succeeds, the purchase goes to acknowledgement first. Completion is held
        // back, and please wait stays open until the engine answers.
        b_2.succeedNextLaunch();
        billing.requestPurchase("kingdoms");
        await(() -> !calls("nativeAcknowledgePurchase").isEmpty());
        final String token = tokenOf(calls("nativeAcknowledgePurchase").get(0));
        assertEquals(Collections.emptyList(), calls("nativeRequestPurchaseCompleted"));
        assertNotNull("please wait is shown until the purchase is acknowledged", billingDialog());

        // The engine answers nativeAcknowledgePurchase through the private JNI method.
        final Method acknowledge = FeralGoogleBillingServices.class.getDeclaredMethod("acknowledgePurchase", String.class, String.class);
        acknowledge.setAccessible(true);
        // Answering with the token from the acknowledge call completes the purchase with 0 and
        // unlocks it. Here the items call ends with false, where a restore ends with true.
        acknowledge.invoke(billing, "kingdoms", token);
        await(() -> !calls("nativeRequestPurchaseCompleted").isEmpty());
        assertEquals(Arrays.asList("nativeRequestPurchaseCompleted(0, kingdoms)"), calls("nativeRequestPurchaseCompleted"));
        assertTrue(calls("nativeProcessPurchaseItems").stream().anyMatch(c -> c.startsWith("nativeProcessPurchaseItems(true, [") && c.contains(token) && c.endsWith(", false)")));
        settle(5);
        assertNull(billingDialog());
    }

    @Test
    public void failedAcknowledgementEndsThePurchaseWithResult8() throws Exception
    {
        b_2.succeedNextLaunch();
        billing.requestPurchase("kingdoms");
        await(() -> !calls("nativeAcknowledgePurchase").isEmpty());

        // A failed acknowledgement completes the purchase with 8, closes please wait and frees
        // billing for the next request.
        billing.acknowledgePurchaseFailed("kingdoms", tokenOf(calls("nativeAcknowledgePurchase").get(0)));
        await(() -> !calls("nativeRequestPurchaseCompleted").isEmpty());
        settle(5);
        assertEquals(Arrays.asList("nativeRequestPurchaseCompleted(8, kingdoms)"), calls("nativeRequestPurchaseCompleted"));
        assertNull(billingDialog());
        assertFalse(billing.isBusy());
    }

    @Test
    public void queueWaitingForAnAccountResumesOnceSignedIn() throws Exception
    {
        // Signed out but online: the queue signs the player in and runs once the account is there.
        Storage.getInstance(activity).savedAccount = null;
        billing.refreshInAppProductsList();
        await(() -> !calls("nativeProductDetails").isEmpty());
        assertTrue(calls("nativeSetObfuscatedAccountID").get(0).matches("nativeSetObfuscatedAccountID\\([0-9a-f]{32}\\)"));
    }

    @Test
    public void pendingPurchaseWaitsInItsDialogUntilClosedOrGone() throws Exception
    {
        final String pendingBody = activity.getReplacedString(R.string.RemoteResources_IAPProcessingPendingBody);
        // The dialog counts as pending only when its explanation is the pending body, not while it
        // shows the plain please-wait text.
        final BooleanSupplier pendingShown = () -> billingDialog() != null && pendingBody.equals(billingDialog().explanation);

        // Closed while still pending: the purchase is tracked in the background and reported with 6.
        b_2.pendNextLaunch();
        billing.requestPurchase("kingdoms");
        await(pendingShown);
        assertTrue("a purchase in progress keeps billing busy", billing.isBusy());
        // Pressing the button with (1, 1) closes the dialog while the purchase is still pending.
        billingDialog().onButtonPressed(1, 1);
        await(() -> !calls("nativeRequestPurchaseCompleted").isEmpty());
        assertEquals(Arrays.asList("nativeRequestPurchaseCompleted(6, kingdoms)"), calls("nativeRequestPurchaseCompleted"));
        await(() -> billingDialog() == null);

        // Gone from the store while its dialog is open: the polling notices, reports 9 and closes the dialog.
        EngineCalls.clear();
        b_2.pendNextLaunch();
        billing.requestPurchase("kingdoms");
        await(pendingShown);
        b_2.reset();
        await(() -> !calls("nativeRequestPurchaseCompleted").isEmpty());
        settle(5);
        assertEquals(Arrays.asList("nativeRequestPurchaseCompleted(9, kingdoms)"), calls("nativeRequestPurchaseCompleted"));
        assertNull(billingDialog());
        assertFalse(billing.isBusy());
    }

    @Test
    public void consumeReportsTheTokenOnceAndThenNothingIsLeft() throws Exception
    {
        b_2.addOwnedPurchase("kingdoms", "owned-1");
        // Two restores see the same purchase twice; it must still be consumed only once.
        billing.refreshInAppPurchases();
        await(() -> calls("nativeProcessPurchaseItems").size() == 1);
        billing.refreshInAppPurchases();
        await(() -> calls("nativeProcessPurchaseItems").size() == 2);
        // mPurchasedList is private, so reflection is the only way to check that it holds one
        // entry.
        final Field purchased = FeralGoogleBillingServices.class.getDeclaredField("mPurchasedList");
        purchased.setAccessible(true);
        assertEquals("a purchase seen twice is held once", 1, ((List<?>) purchased.get(billing)).size());

        // The first consume, given no token, uses the held purchase and reports its token with
        // true. The second finds nothing left and reports null with false.
        billing.consumePurchase("kingdoms", null);
        await(() -> calls("nativeConsumePurchaseCompleted").size() == 1);
        billing.consumePurchase("kingdoms", null);
        await(() -> calls("nativeConsumePurchaseCompleted").size() == 2);
        assertEquals(Arrays.asList("nativeConsumePurchaseCompleted(kingdoms, owned-1, true)",
                "nativeConsumePurchaseCompleted(kingdoms, null, false)"), calls("nativeConsumePurchaseCompleted"));
    }

    @Test
    public void unknownProductAndOfflinePurchaseAreRefused() throws Exception
    {
        // An unknown product is refused with 1 for the purchase and with false for the consume,
        // and the consume echoes the token it was given.
        billing.requestPurchase("unknown");
        billing.consumePurchase("unknown", "t");
        await(() -> !calls("nativeRequestPurchaseCompleted").isEmpty() && !calls("nativeConsumePurchaseCompleted").isEmpty());
        assertEquals(Arrays.asList("nativeRequestPurchaseCompleted(1, unknown)"), calls("nativeRequestPurchaseCompleted"));
        assertEquals(Arrays.asList("nativeConsumePurchaseCompleted(unknown, t, false)"), calls("nativeConsumePurchaseCompleted"));

        // Without a Google account and offline, a known product is refused with result 2.
        EngineCalls.clear();
        GoogleSignIn.removeDeviceAccount(activity);
        billing.setPlayServicesOffline(true);
        billing.requestPurchase("kingdoms");
        await(() -> !calls("nativeRequestPurchaseCompleted").isEmpty());
        assertEquals(Arrays.asList("nativeRequestPurchaseCompleted(2, kingdoms)"), calls("nativeRequestPurchaseCompleted"));
    }

    @Test
    public void queueKeepsServingAfterAFailedLaunch() throws Exception
    {
        // The launch fails with 3, which must close please wait and leave the queue ready for the
        // next purchase.
        b_2.failNextLaunch(3);
        billing.requestPurchase("kingdoms");
        await(() -> !calls("nativeRequestPurchaseCompleted").isEmpty());
        settle(5);
        assertNull("the failure closes please wait", billingDialog());
        b_2.succeedNextLaunch();
        billing.requestPurchase("kingdoms");
        await(() -> !calls("nativeAcknowledgePurchase").isEmpty());
        // The later successful launch stops at acknowledgement, so the only completion recorded is
        // the 9 from the failure.
        settle(10);
        // BILLING_UNAVAILABLE maps to 9; the failure is reported once, not again from the update.
        assertEquals(Arrays.asList("nativeRequestPurchaseCompleted(9, kingdoms)"), calls("nativeRequestPurchaseCompleted"));
    }
}
