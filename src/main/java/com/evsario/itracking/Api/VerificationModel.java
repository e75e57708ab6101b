/*
 * Holds a purchase receipt with its product ID and platform, and serializes these as JSON keys
 * named after the fields.
 */
package com.evsario.itracking.Api;

import com.evsario.itracking.Utility.JsonUtility;

public class VerificationModel {

    public String platform;
    public String product_id;
    public String receipt;

    public VerificationModel() {

    }

    /**
     * Takes product_id first and platform second, which differs from the field order.
     */
    public VerificationModel(String product_id, String platform, String receipt) {
        this.platform = platform;
        this.product_id = product_id;
        this.receipt = receipt;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getPlatform() {
        return platform;
    }

    public String getReceipt() {
        return receipt;
    }

    public String toJsonString() {
        return new JsonUtility<VerificationModel>().objToJson(this);
    }

}
