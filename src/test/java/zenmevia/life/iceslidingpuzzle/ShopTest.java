/*
 * Tests of Shop through the buttons of SettingsActivity and of Game's no-hints dialog.
 * BillingClient.payNextFlow and RewardedAd.offerNextAd are what let the next purchase succeed or
 * the next ad load. Without them a flow buys nothing and no ad loads, so Shop's saving paths run
 * only when a test asks for them.
 */
package zenmevia.life.iceslidingpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static zenmevia.life.iceslidingpuzzle.GameDriver.game;
import static zenmevia.life.iceslidingpuzzle.GameDriver.settings;
import static zenmevia.life.iceslidingpuzzle.GameDriver.text;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    private final SettingsActivity settingsActivity = Robolectric.buildActivity(SettingsActivity.class,
            new Intent().putExtra("FROM_GAME", true)).setup().get();

    @Test
    public void unpaidFlowsAndNoAdLeaveTheSettingsUnchanged() {
        // None of the three is paid or offered, so no key is even written and the remove-ads
        // button stays visible.
        settingsActivity.findViewById(R.id.remove_ads_button).performClick();
        settingsActivity.findViewById(R.id.buy_hint_button).performClick();
        settingsActivity.findViewById(R.id.reward_ad_button).performClick();

        assertFalse(settings().contains(SettingsActivity.REMOVE_ADS));
        assertFalse(settings().contains(SettingsActivity.HINT_ITEM));
        assertEquals(View.VISIBLE, settingsActivity.findViewById(R.id.remove_ads_button).getVisibility());
    }

    @Test
    public void paidRemoveAdsIsSavedAndHidesItsButton() {
        BillingClient.payNextFlow();
        settingsActivity.findViewById(R.id.remove_ads_button).performClick();

        // REMOVE_ADS is saved and the screen hides the button at once.
        assertTrue(settings().getBoolean(SettingsActivity.REMOVE_ADS, false));
        assertEquals(View.GONE, settingsActivity.findViewById(R.id.remove_ads_button).getVisibility());
    }

    @Test
    public void paidHintPackAddsTenAndAWatchedAdItsReward() {
        BillingClient.payNextFlow();
        settingsActivity.findViewById(R.id.buy_hint_button).performClick();
        // Nothing was stored, so the pack adds 10 to the default 10 for 20; the ad's reward of 3
        // then gives 23.
        assertEquals(20, settings().getLong(SettingsActivity.HINT_ITEM, 0));

        RewardedAd.offerNextAd(3);
        settingsActivity.findViewById(R.id.reward_ad_button).performClick();
        assertEquals(23, settings().getLong(SettingsActivity.HINT_ITEM, 0));
    }

    @Test
    public void noHintsDialogBuysOrEarnsHintsThatGameShows() {
        for (int button : new int[] {R.id.game_buy_hint_button, R.id.game_reward_ad_button}) {
            // Each round starts from zero hints, so the hint click opens the dialog. The pack then
            // gives 0 + 10 and the ad gives 0 + 4.
            settings().edit().putLong(SettingsActivity.HINT_ITEM, 0).commit();
            Game game = game(3);
            game.findViewById(R.id.hint_layout).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            boolean buy = button == R.id.game_buy_hint_button;
            if (buy) BillingClient.payNextFlow();
            else RewardedAd.offerNextAd(4);
            dialog.findViewById(button).performClick();

            String hints = buy ? "10" : "4";
            assertEquals(hints, String.valueOf(settings().getLong(SettingsActivity.HINT_ITEM, 0)));
            // Game's hint counter updates at once, and the dialog has closed.
            assertEquals(hints, text(game, R.id.hint_item_text));
            assertFalse(dialog.isShowing());
        }
    }
}
