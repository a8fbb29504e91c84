// Stand-in for the Play Billing Library's Purchase: one purchase, backed by its JSON (Play's documented field names)
// and its signature. The engine receives these objects, so the class keeps its real name.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase {
    /** The purchase states that getPurchaseState reports. */
    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    /** The answer to a purchases query (PurchasesResult). */
    public static class a_2 {
        /** The purchases found. */
        public final List<Purchase> a;
        /** The outcome of the query. */
        public final w0.d_2 b;

        public a_2(w0.d_2 billingResult, List<Purchase> purchases) {
            a = purchases;
            b = billingResult;
        }
    }

    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this(new JSONObject(jsonPurchaseInfo), signature);
    }

    Purchase(JSONObject json, String signature) {
        this.originalJson = json.toString();
        this.signature = signature;
        this.json = json;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    /** The product IDs of the purchase. */
    public ArrayList<String> getSkus() {
        final ArrayList<String> skus = new ArrayList<>();
        if (json.has("productId")) {
            skus.add(json.optString("productId"));
        }
        return skus;
    }

    /**
     * Maps the JSON "purchaseState" (0 purchased, 1 cancelled, 2 pending, as Play's developer API documents
     * it) to a PurchaseState.
     */
    public int getPurchaseState() {
        switch (json.optInt("purchaseState", 1)) {
            case 0:
                return PurchaseState.PURCHASED;
            case 2:
                return PurchaseState.PENDING;
            default:
                return PurchaseState.UNSPECIFIED_STATE;
        }
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged");
    }

    /** The obfuscated account ID given at launch, or null when there is none. */
    public w0.a_2 getAccountIdentifiers() {
        final String accountId = json.optString("obfuscatedAccountId", null);
        return accountId == null ? null : new w0.a_2(accountId);
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
