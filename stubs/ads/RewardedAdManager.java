package ads;

import android.app.Activity;

import util.AdUtils;

/**
 * Stand-in for the app's rewarded-ad manager over Google Mobile Ads, which this machine lacks: no
 * ad ever loads, so the listener is never told of a reward and the export gate stays closed.
 */
public class RewardedAdManager {

    /** Told whether the shown ad was watched to its reward, or that no ad can be had. */
    public interface Listener {
        void onConnectionChanged(boolean rewarded);

        void onExportAborted();
    }

    public void setListener(Listener listener) {
    }

    public void resetListener(Listener listener) {
    }

    public void cancelRequest() {
    }

    public boolean isRequestPending() {
        return false;
    }

    /** No ad service: the load fails at once. */
    public void loadRewardedAd(Activity activity, AdUtils.RewardedAdLoadListener loadListener) {
        loadListener.onAdFailed("No rewarded ad available");
    }
}
