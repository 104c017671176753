package com.sylevel.billing;

/**
 * Stand-in for the billing library's record of a newly completed purchase.
 */
public class BillingPurchase {
    private final String productId;
    private final String purchaseToken;

    public BillingPurchase(String productId, String purchaseToken) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    @Override
    public String toString() {
        return "BillingPurchase{" + productId + "}";
    }
}
