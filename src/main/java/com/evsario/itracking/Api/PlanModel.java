package com.evsario.itracking.Api;

public class PlanModel {

    public String product_id;
    public String title;
    public String description;
    public String price;

    /**
     * The SKU is written as product_id, the name VerificationModel gives it.
     */
    public PlanModel(String product_id, String title, String description, String price) {
        this.product_id = product_id;
        this.title = title;
        this.description = description;
        this.price = price;
    }

}
