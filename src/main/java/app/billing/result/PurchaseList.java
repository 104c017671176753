package app.billing.result;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;

/**
 * The purchases the store reports, looked up by product id.
 */
public class PurchaseList extends ArrayList<Purchase> {
    /**
     * Returns the first purchase whose product id matches, or null; productId must not be null.
     */
    public Purchase getPurchase(String productId) {
        for (Purchase purchase : this) {
            if (productId.equals(purchase.getProductId())) {
                return purchase;
            }
        }
        return null;
    }
}
