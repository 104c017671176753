package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's Purchase (Play Billing is not available here). The billing
 * stand-in never creates one: only a test's own call does.
 */
public class Purchase {
    private final String productId;
    private final int purchaseState;
    private final String purchaseToken;

    public Purchase(String productId, int purchaseState, String purchaseToken) {
        this.productId = productId;
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
    }

    public String getProductId() {
        return productId;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    @Override
    public String toString() {
        return "Purchase{" + productId + ", state=" + purchaseState + "}";
    }

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }

    /**
     * Always one product here; a Play Billing purchase can list several.
     */
    public java.util.List<String> getProducts() {
        return java.util.Collections.singletonList(productId);
    }
}
