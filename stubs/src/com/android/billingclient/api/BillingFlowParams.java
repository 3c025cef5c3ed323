/* Stand-in for the Google Play billing service (com.android.billingclient:billing): it answers unpaid. */
package com.android.billingclient.api;

/** What a purchase flow sells. */
public class BillingFlowParams {
    private SkuDetails skuDetails;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
