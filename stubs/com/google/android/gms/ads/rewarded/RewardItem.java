/*
 * Stand-in for Google Mobile Ads' RewardItem, which Maven Central does not serve: what a watched
 * rewarded ad earns.
 */
package com.google.android.gms.ads.rewarded;

public class RewardItem {

    private final int amount;

    RewardItem(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }
}
