// Stand-in for the in-app billing helper (com.android.vending.billing.util), missing from the sources: a store that has nothing for sale and no purchases, so every purchase check fails. The store's details of a product.
package com.android.vending.billing.util;

public class SkuDetails {

    private final String price;

    public SkuDetails(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
