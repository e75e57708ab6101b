/*
 * Stand-in for the Play Billing library 1.x client, which is not served at that version. It is the
 * store on this device with no server behind it: it makes no purchase. Only a test's own call puts
 * a product in the catalogue or an owned purchase in.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private static final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    private static final Map<String, Purchase> ownedPurchases = new LinkedHashMap<>();

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The host's part, for tests only: the store's catalogue of in-app products.
     */
    public static void addProduct(SkuDetails skuDetails) {
        catalogue.put(skuDetails.getSku(), skuDetails);
    }

    /**
     * The host's part, for tests only: a purchase the user already owns.
     */
    public static void addOwnedPurchase(Purchase purchase) {
        ownedPurchases.put(purchase.getPurchaseToken(), purchase);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        listener.onBillingSetupFinished(BillingResponse.OK);
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            if (SkuType.INAPP.equals(params.getType()) && catalogue.containsKey(sku)) {
                details.add(catalogue.get(sku));
            }
        }
        listener.onSkuDetailsResponse(BillingResponse.OK, details);
    }

    /**
     * No purchase is made: the user is told to have cancelled.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
        return BillingResponse.OK;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(ownedPurchases.values()));
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener listener) {
        int responseCode = ownedPurchases.remove(purchaseToken) != null ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED;
        listener.onConsumeResponse(responseCode, purchaseToken);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
