package app.billing.result;

/**
 * The store's answer to consuming a purchase token.
 */
public class ConsumeResult {
    /**
     * The token ties this answer to the purchase consumed; responseCode is the store's code for
     * that call.
     */
    private final String purchaseToken;
    private final int responseCode;

    public ConsumeResult(String purchaseToken, int responseCode) {
        this.purchaseToken = purchaseToken;
        this.responseCode = responseCode;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public String toString() {
        return "ConsumeResult{token=" + purchaseToken + ", code=" + responseCode + "}";
    }
}
