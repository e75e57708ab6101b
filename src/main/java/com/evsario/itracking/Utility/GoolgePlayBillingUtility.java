/*
 * Wraps a Play Billing BillingClient in static helpers. startConnection begins the asynchronous
 * setup, and its listener records in one shared static flag whether billing is usable. Product
 * queries and consumption go through the client passed in. The flag covers the whole process, not
 * each client.
 */
package com.evsario.itracking.Utility;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

public class GoolgePlayBillingUtility {

    /**
     * Set only by the listener callbacks, so it reads false until setup reports back.
     */
    private static boolean isReady = false;

    public static boolean isReady() {
        return isReady;
    }

    public static void startConnection(BillingClient billingClient, Context context) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                // Only an OK response counts as ready.
                isReady = billingResponseCode == BillingClient.BillingResponse.OK;
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The flag is cleared on disconnect, and nothing here reconnects.
                isReady = false;
            }
        });
    }

    public static void closeConnection(BillingClient billingClient) {
        billingClient.endConnection();
    }


    public static void requestProducts(BillingClient billingClient, List<String> mSkuList, SkuDetailsResponseListener listener) {
        // This checks the client's own readiness, not the static flag. When the client is not
        // ready, the listener is never called.
        if (billingClient.isReady()) {
            // Queries only in-app products, not subscriptions.
            SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(mSkuList).setType(BillingClient.SkuType.INAPP).build();
            billingClient.querySkuDetailsAsync(params, listener);
        }
    }

    public static void buyProduct(BillingClient billingClient, String sku, PurchaseHistoryResponseListener listener) {
        if (billingClient.isReady()) {

        }
    }

    public static void consumeProduct(BillingClient billingClient, Purchase purchase, ConsumeResponseListener listener) {
        // Runs without a readiness check, and the outcome arrives through the listener.
        billingClient.consumeAsync(purchase.getPurchaseToken(), listener);
    }

}
