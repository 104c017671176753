package app.core;

import android.app.Activity;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import android.content.Context;
import androidx.preference.PreferenceManager;

/**
 * Banner ads of the screens. With the ad stand-in the banner is an empty view: no ad is loaded.
 */
public final class AdBannerHelper {
    private AdBannerHelper() {
    }

    /** Puts a banner for the given ad unit into the container and returns it for its lifecycle calls. */
    public static AdView createBannerAd(Activity activity, FrameLayout container, String adUnitId) {
        AdView adView = new AdView(activity);
        // Clearing first keeps a single banner in the container when this runs again, e.g. after
        // recreation.
        container.removeAllViews();
        container.addView(adView);
        return adView;
    }

    /** Whether the user has given ad consent (stored by consent.ViewHelper.requestConsent). */
    public static boolean hasAdConsent(Context context) {
        // False until consent has been recorded under this key.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_ad_consent_given", false);
    }

    /** The debug geography the consent request runs with: none (0), as in a release build. */
    public static int getConsentState() {
        return 0;
    }
}
