/*
 * Stand-in for the Play Billing library 1.x listener of the same name (see BillingClient).
 */
package com.android.billingclient.api;

public interface PurchaseHistoryResponseListener {
}
