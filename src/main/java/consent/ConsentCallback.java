package consent;

/**
 * The user's answer to the ad consent request.
 */
public interface ConsentCallback {
    void onDeclined();

    /**
     * ViewHelper.requestConsent calls this after storing the consent flag.
     */
    void onAccepted();
}
