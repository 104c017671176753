package app.billing.result;

/**
 * A billing failure: the store's response code and a message for the user.
 */
public class BillingError {
    /**
     * The store's numeric response code, kept as received; message is the user-facing text.
     */
    private final int code;
    private final String message;

    public BillingError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
