// Stand-in for Google Play Billing's product details.
package com.android.billingclient.api;

public class SkuDetails {
    final String type;
    private final String sku;
    private final String price;

    /**
     * Takes each field directly, unlike Play Billing, whose SkuDetails is parsed from a JSON
     * string.
     */
    SkuDetails(String type, String sku, String price) {
        this.type = type;
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
