package app.billing.model;

/**
 * A billing action waiting to be completed: its kind and the purchase token it concerns.
 */
public class PendingBillingAction {
    private final String type;
    /**
     * Only the token has a getter; type is reachable only through toString.
     */
    private final String token;

    public PendingBillingAction(String type, String token) {
        this.type = type;
        this.token = token;
    }

    @Override
    public String toString() {
        return "PendingBillingAction{" + type + ", token=" + token + "}";
    }

    public String getPurchaseToken() {
        return token;
    }
}
