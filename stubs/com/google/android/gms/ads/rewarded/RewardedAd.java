package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for Google Mobile Ads' rewarded ad (no ads service on this machine). None is ever
 * loaded, so no instance is made and no reward is earned.
 */
public final class RewardedAd {
    private RewardedAd() {
    }
}
