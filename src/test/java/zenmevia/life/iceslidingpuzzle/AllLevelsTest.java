/*
 * Plays every level from 1 to Game.MAX_LEVEL in one Game instance by replaying each level's own
 * hintList. It checks that each level is won, unlocks the next and leads on through the next_level
 * button, and that the last level marks the whole game complete.
 */
package zenmevia.life.iceslidingpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static zenmevia.life.iceslidingpuzzle.GameDriver.game;
import static zenmevia.life.iceslidingpuzzle.GameDriver.move;
import static zenmevia.life.iceslidingpuzzle.GameDriver.settings;
import static zenmevia.life.iceslidingpuzzle.GameDriver.settle;
import static zenmevia.life.iceslidingpuzzle.GameDriver.table;
import static zenmevia.life.iceslidingpuzzle.GameDriver.text;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AllLevelsTest {

    @Test
    public void everyLevelIsSolvedByItsHintInOneGame() {
        // Speed 5 gives 80 ms a cell instead of 160 ms at speed 1 (180 - 20 * speed), so the long
        // run through every level finishes sooner.
        settings().edit().putInt("PUCK_SPEED", 5).commit();
        Game game = game(1);
        for (int level = 1; level <= Game.MAX_LEVEL; level++) {
            assertEquals(String.valueOf(level), text(game, R.id.level_text));
            for (int direction : table(game).hintList) {
                move(game, direction);
            }
            assertTrue("level " + level, game.levelUp);
            assertEquals(level + 1, settings().getInt("REACHED_LEVEL", 0));
            // The last level shows no next_level button; it ends with the all_complete view and a
            // toast instead.
            if (level < Game.MAX_LEVEL) {
                View next = game.findViewById(R.id.next_level);
                assertEquals(View.VISIBLE, next.getVisibility());
                next.performClick();
                settle(game);
            }
        }
        assertTrue(settings().getBoolean("ALL_COMPLETE", false));
        assertEquals(View.VISIBLE, game.findViewById(R.id.all_complete).getVisibility());
        assertEquals(game.getString(R.string.all_complete), ShadowToast.getTextOfLatestToast());
    }
}
