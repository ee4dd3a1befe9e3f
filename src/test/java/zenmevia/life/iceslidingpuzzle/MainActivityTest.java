/*
 * Tests of MainActivity's two modes. Opened as the launcher, it forwards to Game at the saved
 * REACHED_LEVEL and finishes, unless every level is done. Opened with FROM_GAME, it shows the
 * level grid and opens only levels already reached.
 */
package zenmevia.life.iceslidingpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenmevia.life.iceslidingpuzzle.GameDriver.app;
import static zenmevia.life.iceslidingpuzzle.GameDriver.launch;
import static zenmevia.life.iceslidingpuzzle.GameDriver.settings;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherForwardsToTheReachedLevelAndCloses() {
        settings().edit().putInt("REACHED_LEVEL", 7).commit();
        MainActivity launcher = launch();

        assertTrue(launcher.isFinishing());
        assertEquals(Game.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        // The forwarded level is also kept in app().level.
        assertEquals(7, app().level);
    }

    @Test
    public void launcherShowsTheLevelsOnceAllAreComplete() {
        // 301 is one past the 300 levels, so the launcher stays open on the list, starts nothing
        // and records ALL_COMPLETE.
        settings().edit().putInt("REACHED_LEVEL", 301).commit();
        MainActivity launcher = launch();

        assertFalse(launcher.isFinishing());
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertTrue(settings().getBoolean("ALL_COMPLETE", false));
    }

    @Test
    public void levelSelectOpensUnlockedLevelsOnly() {
        settings().edit().putInt("REACHED_LEVEL", 5).commit();
        MainActivity levels = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("FROM_GAME", true)).setup().get();
        RecyclerView grid = levels.findViewById(R.id.recycler_view);
        // Grid positions are 0-based: position 2 holds level 3, as app().level shows below. With
        // REACHED_LEVEL 5, position 5 (level 6) is the first locked one.
        assertEquals(300, grid.getAdapter().getItemCount());

        View locked = grid.findViewHolderForAdapterPosition(5).itemView;
        assertEquals(R.drawable.locked_ripple, shadowOf(locked.getBackground()).getCreatedFromResId());
        // A locked level has the locked ripple, and clicking it neither starts Game nor closes the
        // list.
        locked.performClick();
        assertNull(shadowOf(levels).getNextStartedActivity());
        assertFalse(levels.isFinishing());

        View unlocked = grid.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(R.drawable.level_ripple, shadowOf(unlocked.getBackground()).getCreatedFromResId());
        unlocked.performClick();
        assertEquals(Game.class.getName(), shadowOf(levels).getNextStartedActivity().getComponent().getClassName());
        assertEquals(3, app().level);
    }

    @Test
    public void closeButtonFinishes() {
        // The close button finishes a list that was opened from a game.
        MainActivity levels = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("FROM_GAME", true)).setup().get();
        levels.findViewById(R.id.close_down_main).performClick();
        assertTrue(levels.isFinishing());
    }
}
