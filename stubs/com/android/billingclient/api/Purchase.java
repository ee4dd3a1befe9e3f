/*
 * Stand-in for Google Play Billing's Purchase, which Maven Central does not serve: the product
 * that was bought.
 */
package com.android.billingclient.api;

public class Purchase {

    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
