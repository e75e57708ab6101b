/*
 * Stand-in for the Play Billing library 1.x purchase flow parameters (see BillingClient). The
 * stand-in makes no purchase, so it keeps no product.
 */
package com.android.billingclient.api;

public class BillingFlowParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setType(String type) {
            return this;
        }

        public Builder setSku(String sku) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
