package payment;

/**
 * The ways a paid product can be obtained.
 */
public enum PaymentMethod {
    /**
     * Declaration order sets ordinal(); reordering changes every stored or compared ordinal.
     */
    InAppPurchase,
    RewardedAd
}
