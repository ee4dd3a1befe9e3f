/*
 * Tests of SettingsActivity, opened as if from a game. Each test acts on its widgets and then
 * reads what was saved in APP_SETTING, what the app's music player does, which intent starts or
 * which dialog shows.
 */
package zenmevia.life.iceslidingpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenmevia.life.iceslidingpuzzle.GameDriver.app;
import static zenmevia.life.iceslidingpuzzle.GameDriver.settings;
import static zenmevia.life.iceslidingpuzzle.GameDriver.text;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * JUnit builds a new test instance for each test, so every test gets its own freshly set-up
     * screen.
     */
    private final SettingsActivity settingsActivity = Robolectric.buildActivity(SettingsActivity.class,
            new Intent().putExtra("FROM_GAME", true)).setup().get();

    @Test
    public void puckSpeedIsSavedAndShown() {
        // The default speed reads 3; progress 4 saves and shows 5, one more than the progress.
        assertEquals("3", text(settingsActivity, R.id.puck_speed_value));
        ((SeekBar) settingsActivity.findViewById(R.id.seek_bar_puck_speed)).setProgress(4);
        assertEquals(5, settings().getInt(SettingsActivity.PUCK_SPEED, 0));
        assertEquals("5", text(settingsActivity, R.id.puck_speed_value));
    }

    @Test
    public void soundsAndMusicSwitchesSaveAndMusicFollowsAtOnce() {
        // Both switches start on, so one click turns each off. The music switch also pauses or
        // restarts the shared player straight away.
        settingsActivity.findViewById(R.id.sounds_switch).performClick();
        assertFalse(settings().getBoolean(SettingsActivity.SOUNDS, true));

        settingsActivity.findViewById(R.id.music_switch).performClick();
        assertFalse(settings().getBoolean(SettingsActivity.MUSIC, true));
        assertFalse(app().mediaPlayer.isPlaying());

        settingsActivity.findViewById(R.id.music_switch).performClick();
        assertTrue(settings().getBoolean(SettingsActivity.MUSIC, false));
        assertTrue(app().mediaPlayer.isPlaying());
    }

    @Test
    public void fiveStarsOpensTheStorePage() {
        // The button opens market_url through a VIEW intent.
        settingsActivity.findViewById(R.id.give_five_stars_button).performClick();
        Intent intent = shadowOf(settingsActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(settingsActivity.getString(R.string.market_url), intent.getDataString());
    }

    @Test
    public void creditsDialogHasWorkingLinksAndCloses() {
        settingsActivity.findViewById(R.id.attr_button).performClick();
        Dialog credits = ShadowDialog.getLatestDialog();
        assertTrue(credits.isShowing());
        TextView creditText = credits.findViewById(R.id.attr_text);
        // More than ten link spans plus LinkMovementMethod means the credits' links are present
        // and can be tapped.
        assertTrue(((Spanned) creditText.getText()).getSpans(0, creditText.length(), URLSpan.class).length > 10);
        assertTrue(creditText.getMovementMethod() instanceof LinkMovementMethod);

        credits.findViewById(R.id.close_attr).performClick();
        assertFalse(credits.isShowing());

        // After the dialog closes, the screen's own close button finishes the activity.
        settingsActivity.findViewById(R.id.close_down_settings).performClick();
        assertTrue(settingsActivity.isFinishing());
    }
}
