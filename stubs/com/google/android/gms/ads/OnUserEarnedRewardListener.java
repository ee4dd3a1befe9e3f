/*
 * Stand-in for Google Mobile Ads' OnUserEarnedRewardListener, which Maven Central does not
 * serve: told the reward once a rewarded ad has been watched.
 */
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
