package providers;

/**
 * The ways a product can be paid for: a store purchase, or watching a rewarded ad.
 */
public enum ProviderType {
    InAppPurchase,
    RewardedAd
}
