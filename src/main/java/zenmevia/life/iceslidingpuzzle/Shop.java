package zenmevia.life.iceslidingpuzzle;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.List;

/**
 * Remove ads, hint packs and the rewarded ad, shared by SettingsActivity and Game. What is bought
 * or earned is saved in "APP_SETTING" at once, then onChange lets the screen show it.
 */
public class Shop implements PurchasesUpdatedListener {

    public static final String REMOVE_ADS_PRODUCT = "remove_ads";
    public static final String HINT_PACK_PRODUCT = "hint_pack";
    /**
     * A pack holds as many hints as a new player starts with.
     */
    private static final long HINT_PACK_SIZE = 10;
    private static final String REWARDED_AD_UNIT_ID = "ca-app-pub-3940256099942544/5224354917";

    private final Activity activity;
    private final Runnable onChange;
    private final BillingClient billingClient;

    public Shop(Activity activity, Runnable onChange) {
        this.activity = activity;
        this.onChange = onChange;
        billingClient = BillingClient.newBuilder(activity).setListener(this).build();
    }

    public void buy(String productId) {
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSku(productId).build());
    }

    /**
     * Nothing happens when no ad loads. A watched ad adds its reward to the hints.
     */
    public void showRewardedAd() {
        RewardedAd.load(activity, REWARDED_AD_UNIT_ID, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        addHints(rewardItem.getAmount());
                    }
                });
            }
        });
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if (responseCode != BillingClient.BillingResponse.OK || purchases == null) return;

        for (Purchase purchase : purchases) {
            if (REMOVE_ADS_PRODUCT.equals(purchase.getSku())) {
                settings().edit().putBoolean(SettingsActivity.REMOVE_ADS, true).apply();
                onChange.run();
            } else if (HINT_PACK_PRODUCT.equals(purchase.getSku())) {
                addHints(HINT_PACK_SIZE);
            }
        }
    }

    private void addHints(long amount) {
        // Ten hints are assumed when none have been stored yet, as Game does.
        long hints = settings().getLong(SettingsActivity.HINT_ITEM, 10);
        settings().edit().putLong(SettingsActivity.HINT_ITEM, hints + amount).apply();
        onChange.run();
    }

    private SharedPreferences settings() {
        return activity.getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE);
    }
}
