// Stand-in for the Play Billing Library's BillingClientImpl (shrunk to com.android.billingclient.api.b_2) and, behind
// it, a plain in-memory Play store. It answers unpaid: nothing is owned and a launched purchase is cancelled by the
// buyer, unless a test's own call to one of the static hooks below says otherwise. Its catalog lists the app's product.
package com.android.billingclient.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class b_2 extends a_2 {
    private static final int LAUNCH_CANCELLED = 0;
    private static final int LAUNCH_PURCHASED = 1;
    private static final int LAUNCH_PENDING = 2;
    private static final int LAUNCH_FAILED = 3;

    /** Guards the store below, which the billing executor, timer threads and the UI thread all read. */
    private static final Object STORE = new Object();
    /** The store's listings by product ID, as SkuDetails JSON fields. */
    private static final Map<String, Map<String, Object>> CATALOG = new LinkedHashMap<>();
    /** The owned purchases, as Purchase JSON fields. */
    private static final List<Map<String, Object>> OWNED = new ArrayList<>();
    private static int nextLaunch;
    private static int nextLaunchCode;
    private static int orderCount;

    static {
        reset();
    }

    /** The library version, sent with each launch. */
    public String b = "4.0.0";
    /** The UI-thread handler that delivers purchase updates. */
    public Handler c;
    /** The context the client was built with. */
    public Context e;
    /** Features the billing service reported at setup: subscriptions, extra launch parameters, API 9 (acknowledge
     * and pending purchases), offer ID tokens, API 15, multiple SKUs, product details, pending purchases enabled,
     * alternative billing. */
    public boolean h, j, k, m, n, o, p, q, r;

    private final boolean enablePendingPurchases;
    private final w0.f_2 listener;
    private volatile boolean ready;

    public b_2(boolean enablePendingPurchases, Context context, w0.f_2 listener) {
        this.enablePendingPurchases = enablePendingPurchases;
        this.e = context;
        this.listener = listener;
        this.c = new Handler(Looper.getMainLooper());
    }

    /** Test hook: the next launch is paid; the purchase is then owned, purchased and not yet acknowledged. */
    public static void succeedNextLaunch() {
        setNextLaunch(LAUNCH_PURCHASED, 0);
    }

    /** Test hook: the next launch leaves an owned purchase that stays pending. */
    public static void pendNextLaunch() {
        setNextLaunch(LAUNCH_PENDING, 0);
    }

    /** Test hook: the next launch fails at once with the given billing response code. */
    public static void failNextLaunch(int responseCode) {
        setNextLaunch(LAUNCH_FAILED, responseCode);
    }

    /** Test hook: the store holds a purchased and acknowledged purchase of the product under the token. */
    public static void addOwnedPurchase(String sku, String purchaseToken) {
        synchronized (STORE) {
            OWNED.add(purchaseFields(sku, purchaseToken, 0, true, null));
        }
    }

    /** Test hook: back to the default store, which knows the app's product, owns nothing and answers unpaid. */
    public static void reset() {
        synchronized (STORE) {
            CATALOG.clear();
            final Map<String, Object> kingdoms = new HashMap<>();
            kingdoms.put("productId", "kingdoms");
            kingdoms.put("type", "inapp");
            kingdoms.put("title", "Kingdoms");
            kingdoms.put("description", "Listing of the stand-in store");
            kingdoms.put("price", "$9.99");
            kingdoms.put("price_amount_micros", 9990000L);
            kingdoms.put("price_currency_code", "USD");
            kingdoms.put("skuDetailsToken", "details-kingdoms");
            CATALOG.put("kingdoms", kingdoms);
            OWNED.clear();
            nextLaunch = LAUNCH_CANCELLED;
            nextLaunchCode = 0;
        }
    }

    private static void setNextLaunch(int outcome, int responseCode) {
        synchronized (STORE) {
            nextLaunch = outcome;
            nextLaunchCode = responseCode;
        }
    }

    private static Map<String, Object> purchaseFields(String sku, String purchaseToken, int state, boolean acknowledged,
                                                      String accountId) {
        final Map<String, Object> fields = new HashMap<>();
        fields.put("orderId", "GPA.0000-" + (++orderCount));
        fields.put("productId", sku);
        fields.put("purchaseTime", System.currentTimeMillis());
        fields.put("purchaseState", state);
        fields.put("purchaseToken", purchaseToken);
        fields.put("quantity", 1);
        fields.put("acknowledged", acknowledged);
        if (accountId != null) {
            fields.put("obfuscatedAccountId", accountId);
        }
        return fields;
    }

    /** The owned purchase with the token, or null. Callers hold STORE. */
    private static Map<String, Object> findOwned(String purchaseToken) {
        for (Map<String, Object> fields : OWNED) {
            if (fields.get("purchaseToken").equals(purchaseToken)) {
                return fields;
            }
        }
        return null;
    }

    @Override
    public void a() {
        ready = false;
    }

    @Override
    public boolean b() {
        return ready;
    }

    @Override
    public Purchase.a_2 c() {
        final List<Purchase> purchases = new ArrayList<>();
        synchronized (STORE) {
            for (Map<String, Object> fields : OWNED) {
                // The store does not sign its purchases, so the signature is empty.
                purchases.add(new Purchase(new JSONObject(fields), ""));
            }
        }
        return new Purchase.a_2(new w0.d_2(0, ""), purchases);
    }

    /** Connects at once and reports the features of a billing service of API 9 with extra launch parameters. */
    @Override
    public void d(w0.c_2 setupListener) {
        j = true;
        k = true;
        q = enablePendingPurchases;
        ready = true;
        setupListener.onBillingSetupFinished(new w0.d_2(0, ""));
    }

    /** The handler that callbacks are delivered on. */
    public Handler e() {
        return c;
    }

    /** Reports a failed launch to the purchases listener on the UI thread, and returns the result. */
    public w0.d_2 f(w0.d_2 result) {
        c.post(() -> listener.onPurchasesUpdated(result, null));
        return result;
    }

    /** The result of a request that could not be dispatched. */
    public w0.d_2 g() {
        return ready ? new w0.d_2(6, "Internal error.") : w0.l_2.j;
    }

    /**
     * Runs the task. The stand-in store answers at once, so the task runs on the caller's thread, never times out
     * and the returned future is already done.
     */
    public <T> Future<T> i(Callable<T> task, long timeoutMs, Runnable onTimeout, Handler handler) {
        final FutureTask<T> future = new FutureTask<>(task);
        future.run();
        return future;
    }

    /** The listings of the requested products that the catalog holds, when they are of the requested type. */
    public List<SkuDetails> queryDetails(String skuType, List<String> skus) {
        final List<SkuDetails> details = new ArrayList<>();
        synchronized (STORE) {
            for (String sku : skus) {
                final Map<String, Object> listing = CATALOG.get(sku);
                if (listing != null && skuType.equals(listing.get("type"))) {
                    details.add(new SkuDetails(new JSONObject(listing)));
                }
            }
        }
        return details;
    }

    /** Consumes an owned, purchased purchase: OK, or ITEM_NOT_OWNED when the store holds none under the token. */
    public w0.d_2 consume(String purchaseToken) {
        synchronized (STORE) {
            final Map<String, Object> fields = findOwned(purchaseToken);
            if (fields != null && fields.get("purchaseState").equals(0)) {
                OWNED.remove(fields);
                return new w0.d_2(0, "");
            }
        }
        return new w0.d_2(8, "Item not owned.");
    }

    /** Acknowledges an owned, purchased purchase: OK, or ITEM_NOT_OWNED when the store holds none under the token. */
    public w0.d_2 acknowledge(String purchaseToken) {
        synchronized (STORE) {
            final Map<String, Object> fields = findOwned(purchaseToken);
            if (fields != null && fields.get("purchaseState").equals(0)) {
                fields.put("acknowledged", true);
                return new w0.d_2(0, "");
            }
        }
        return new w0.d_2(8, "Item not owned.");
    }

    /**
     * Answers a launch for the product. A failed launch answers with its response code. Otherwise the purchase screen
     * opens (RESPONSE_CODE 0), and its outcome reaches the purchases listener later on the UI thread: by default the
     * buyer cancels; after a test's hook the purchase is owned, purchased or pending, with the account ID echoed.
     */
    public Bundle launch(String sku, String accountId) {
        final Bundle answer = new Bundle();
        final int outcome;
        final Map<String, Object> fields;
        synchronized (STORE) {
            outcome = nextLaunch;
            answer.putInt("RESPONSE_CODE", outcome == LAUNCH_FAILED ? nextLaunchCode : 0);
            nextLaunch = LAUNCH_CANCELLED;
            fields = outcome == LAUNCH_CANCELLED || outcome == LAUNCH_FAILED ? null
                    : purchaseFields(sku, "token-" + sku + "-" + (orderCount + 1), outcome == LAUNCH_PURCHASED ? 0 : 2, false,
                    accountId);
            if (fields != null) {
                OWNED.add(fields);
            }
        }
        if (outcome == LAUNCH_FAILED) {
            answer.putString("DEBUG_MESSAGE", "The stand-in store refused the launch.");
        } else if (fields == null) {
            c.post(() -> listener.onPurchasesUpdated(new w0.d_2(1, "User canceled."), null));
        } else {
            final List<Purchase> update = Collections.singletonList(new Purchase(new JSONObject(fields), ""));
            c.post(() -> listener.onPurchasesUpdated(new w0.d_2(0, ""), update));
        }
        return answer;
    }
}
