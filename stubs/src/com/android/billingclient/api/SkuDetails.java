/* Stand-in for the Google Play billing service (com.android.billingclient:billing): it answers unpaid. */
package com.android.billingclient.api;

/** A product on sale, known by its SKU. */
public class SkuDetails {
    private final String sku;

    public SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
