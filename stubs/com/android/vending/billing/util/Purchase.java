// Stand-in for the in-app billing helper (com.android.vending.billing.util), missing from the sources: a store that has nothing for sale and no purchases, so every purchase check fails. A purchase the store reports.
package com.android.vending.billing.util;

public class Purchase {

    private final String sku;
    private final String orderId;
    private final String token;
    private final int purchaseState;

    public Purchase(String sku, String orderId, String token, int purchaseState) {
        this.sku = sku;
        this.orderId = orderId;
        this.token = token;
        this.purchaseState = purchaseState;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getToken() {
        return token;
    }

    /** 0 purchased, 1 cancelled, 2 refunded. */
    public int getPurchaseState() {
        return purchaseState;
    }
}
