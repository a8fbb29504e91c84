// Stand-in for the Play Billing Library's SkuDetails: one product's store listing, backed by its JSON (Play's
// documented field names). The engine receives these objects, so the class keeps its real name.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String originalJson;
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this(new JSONObject(jsonSkuDetails));
    }

    SkuDetails(JSONObject json) {
        this.originalJson = json.toString();
        this.json = json;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getType() {
        return json.optString("type");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getDescription() {
        return json.optString("description");
    }

    public String getPrice() {
        return json.optString("price");
    }

    public long getPriceAmountMicros() {
        return json.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return json.optString("price_currency_code");
    }

    /** The offer type; 0 when the listing has no offer. */
    public int zza() {
        return json.optInt("offer_type");
    }

    /** The offer ID, or "". */
    public String zzb() {
        return json.optString("offer_id");
    }

    /** The offer ID token, or "". */
    public String zzc() {
        return json.optString("offer_id_token");
    }

    /** The package name of the listing, or "" for this app's own products. */
    public String zzd() {
        return json.optString("packageName");
    }

    /** The serialized document ID, or "". */
    public String zze() {
        return json.optString("serializeDocid");
    }

    /** The token of this listing, which the launch sends back to the store. */
    public String zzf() {
        return json.optString("skuDetailsToken");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + originalJson;
    }
}
