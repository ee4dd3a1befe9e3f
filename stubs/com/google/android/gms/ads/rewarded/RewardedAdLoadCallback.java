/*
 * Stand-in for Google Mobile Ads' RewardedAdLoadCallback, which Maven Central does not serve. The
 * stand-in RewardedAd calls onAdLoaded only with an ad that a test handed it.
 */
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {

    public void onAdLoaded(RewardedAd rewardedAd) {
    }
}
