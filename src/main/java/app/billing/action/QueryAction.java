package app.billing.action;

/**
 * Billing action: query the purchase state of the product with this id.
 */
public class QueryAction {
    /**
     * Only the product id is needed here, with no activity, unlike a purchase.
     */
    private final String productId;

    public QueryAction(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
