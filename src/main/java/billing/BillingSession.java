/*
 * Holds one purchasable product's fixed type and details, plus a purchase listener that can be set
 * after construction.
 */
package billing;

import com.android.billingclient.api.ProductDetails;

import callbacks.PurchaseListener;

public class BillingSession {
    public enum ProductType {
        INAPP,
        SUB
    }

    private final ProductType type;
    private final ProductDetails details;
    private PurchaseListener listener;

    public BillingSession(ProductType t, ProductDetails d) {
        this.type = t;
        this.details = d;
    }

    /**
     * Replaces any listener set before.
     */
    public void setListener(PurchaseListener l) { this.listener = l; }
}
