/*
 * Stand-in for the Play Billing library 1.x purchase flow parameters (see BillingClient).
 */
package com.android.billingclient.api;

public class BillingFlowParams {

    private String type;
    private String sku;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setType(String type) {
            params.type = type;
            return this;
        }

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
