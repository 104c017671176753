package products;

import android.content.Context;

import java.util.Collection;
import java.util.EnumSet;

import providers.ProviderType;

/**
 * The ways each product can be unlocked: every product is sold in the store, and the single log
 * export (a consumable) can also be unlocked by watching a rewarded ad.
 */
public final class ProductProviders {
    private ProductProviders() {
    }

    public static Collection<ProviderType> getProviders(Context context, String productId) {
        EnumSet<ProviderType> providers = EnumSet.of(ProviderType.InAppPurchase);
        if ("no_service_single_log_export".equals(productId)) providers.add(ProviderType.RewardedAd);
        return providers;
    }
}
