package app.billing.action;

import android.app.Activity;

/**
 * Billing action: buy the product with this id from the given activity.
 */
public class PurchaseAction {
    /**
     * Holds the activity itself, so drop the action once the purchase flow is launched.
     */
    private final Activity activity;
    private final String productId;

    public PurchaseAction(Activity activity, String productId) {
        this.activity = activity;
        this.productId = productId;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getProductId() {
        return productId;
    }
}
