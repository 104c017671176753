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

    private PurchaseStatus status = PurchaseStatus.ACKNOWLEDGED;
    private boolean restored;

    /** A purchase in the given state, restored from the store or new; only a test makes one. */
    public BillingPurchase(String productId, String purchaseToken, PurchaseStatus status, boolean restored) {
        this(productId, purchaseToken);
        this.status = status;
        this.restored = restored;
    }

    public com.android.billingclient.api.Purchase getPurchase() {
        return new com.android.billingclient.api.Purchase(productId, com.android.billingclient.api.Purchase.PurchaseState.PURCHASED, purchaseToken);
    }

    public PurchaseStatus getStatus() {
        return status;
    }

    public boolean isRestored() {
        return restored;
    }

    public enum PurchaseStatus { PENDING, ACKNOWLEDGED, FAILED }
}
