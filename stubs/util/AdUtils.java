package util;

import android.content.Context;

import com.google.android.gms.ads.rewarded.RewardedAd;

/**
 * Stand-in for the app's ad helpers over Google Mobile Ads and UMP consent, which this machine
 * lacks. Consent counts as given; there are no consent debug settings.
 */
public final class AdUtils {
    private AdUtils() {
    }

    public interface RewardedAdLoadListener {
        void onAdLoaded(RewardedAd rewardedAd);

        void onAdFailed(String errorMessage);
    }

    public static boolean canRequestAds(Context context) {
        return true;
    }

    public static Object consentDebugSettings() {
        return null;
    }
}
