/*
 * Stand-in for Google Mobile Ads' rewarded ad (com.google.android.gms.ads.rewarded), which Maven
 * Central does not serve. There is no ad network here: loading fails, so the callback's onAdLoaded
 * is not called, unless a test's own call to offerNextAd hands the next load an ad. Showing that
 * ad counts as watched to the end and earns its reward.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {

    private static RewardedAd nextAd;

    private final int rewardAmount;

    private RewardedAd(int rewardAmount) {
        this.rewardAmount = rewardAmount;
    }

    /**
     * For tests only: the next load gets an ad whose reward is rewardAmount.
     */
    public static void offerNextAd(int rewardAmount) {
        nextAd = new RewardedAd(rewardAmount);
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback callback) {
        RewardedAd ad = nextAd;
        nextAd = null;
        if (ad != null) {
            callback.onAdLoaded(ad);
        }
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        listener.onUserEarnedReward(new RewardItem(rewardAmount));
    }
}
