// Stand-in for the in-app billing helper (com.android.vending.billing.util), missing from the sources: a store that has nothing for sale and no purchases, so every purchase check fails. What the store offers and what was bought: this store has neither.
package com.android.vending.billing.util;

public class Inventory {

    /** The details of {@code sku}: null, as this store offers nothing. */
    public SkuDetails getSkuDetails(String sku) {
        return null;
    }

    /** The purchase of {@code sku}: null, as nothing can be bought here. */
    public Purchase getPurchase(String sku) {
        return null;
    }
}
