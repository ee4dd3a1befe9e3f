/*
 * Robolectric tests of Game. Each test opens a level through GameDriver, drives swipes or clicks,
 * and settles the animations before checking the puck's cell, the star and hint counters, saved
 * settings, started intents or drawn pixels. Effects timed on Timer threads need a real sleep and
 * then an idle of the main looper, where the Timer posts its work.
 */
package zenmevia.life.iceslidingpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenmevia.life.iceslidingpuzzle.GameDriver.fling;
import static zenmevia.life.iceslidingpuzzle.GameDriver.game;
import static zenmevia.life.iceslidingpuzzle.GameDriver.gameController;
import static zenmevia.life.iceslidingpuzzle.GameDriver.idle;
import static zenmevia.life.iceslidingpuzzle.GameDriver.move;
import static zenmevia.life.iceslidingpuzzle.GameDriver.puck;
import static zenmevia.life.iceslidingpuzzle.GameDriver.settings;
import static zenmevia.life.iceslidingpuzzle.GameDriver.settle;
import static zenmevia.life.iceslidingpuzzle.GameDriver.table;
import static zenmevia.life.iceslidingpuzzle.GameDriver.text;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * The direction codes that GameDriver.move and each table's hintList use.
     */
    private static final int LEFT = 101, RIGHT = 102, UP = 103, DOWN = 104;

    @Test
    public void puckStopsBlinkingWhenTheGameIsDestroyed() throws InterruptedException {
        ActivityController<Game> controller = gameController(1);
        // The board is destroyed before any move, while its puck view can still be looked up and
        // checked afterwards.
        controller.destroy();
        idle(0);
        View puck = controller.get().findViewById(R.id.grid_1_cell_90);
        // Once the background is cleared after destroy, any later non-null background can only
        // come from a blinker that is still running.
        puck.setBackground(null);
        // The blinker swaps the puck's background every 500 ms from its Timer thread.
        Thread.sleep(700);
        // The 700 ms sleep outlasts one 500 ms blink period, and idle(0) then runs anything the
        // Timer posted in the meantime.
        idle(0);
        assertNull(puck.getBackground());
    }

    @Test
    public void swipeSlidesThePuckUntilABrickStopsIt() {
        Game game = game(1);
        fling(game, 400, 0);
        settle(game);
        // Level 1: the puck starts at 90 and brick 98 stops it at 97.
        assertEquals(97, puck(game));
    }

    @Test
    public void starsOnThePathAreCollectedAndCountedDown() {
        // Level 26: two stars, the puck's second slide passes the first, its fourth the second.
        Game game = game(26);
        // The star panel shows the level's star count before any move.
        assertEquals(View.VISIBLE, game.findViewById(R.id.star_layout).getVisibility());
        assertEquals("2", text(game, R.id.star_item_text));
        move(game, LEFT);
        move(game, DOWN);
        assertEquals("1", text(game, R.id.star_item_text));
        move(game, LEFT);
        move(game, UP);
        assertEquals("0", text(game, R.id.star_item_text));
        assertTrue(game.levelUp);
    }

    @Test
    public void everyStarPassedInOneSlideIsHidden() throws InterruptedException {
        // Level 36: the first slide, up from 73, passes the stars at 53 and 23.
        Game game = game(36);
        move(game, UP);
        // The counter has dropped to 1 after this single slide, and the scale checks below show
        // that both passed stars were hidden.
        assertEquals("1", text(game, R.id.star_item_text));
        // The catch is timed by a Timer thread, which posts to the main thread.
        Thread.sleep(1500);
        idle(200);
        // A scale of exactly 0 (delta 0) means the hiding animation has fully run on that star's
        // cell.
        assertEquals(0f, game.findViewById(R.id.grid_3_cell_53).getScaleX(), 0f);
        assertEquals(0f, game.findViewById(R.id.grid_3_cell_23).getScaleX(), 0f);
    }

    @Test
    public void netWithStarsLeftAsksToRescueThemAndResetsTheBoard() {
        // Levels 21 and 26 both have an empty cell (code 200) just right of the puck's start, so
        // one swipe right meets the 207 written there.
        for (int level : new int[] {21, 26}) {
            Game game = game(level);
            Table table = table(game);
            // table.puck is row * 10 + column; on level 26 it is 18, so row 1 is taken and index 9
            // is the cell to the right.
            int[] row = table.tableArray[table.puck / 10];
            assertEquals(200, row[table.puck % 10 + 1]);
            row[table.puck % 10 + 1] = 207;
            move(game, RIGHT);

            int stars = table.starList.size();
            // The toast's wording follows the star count: rescue_astronaut for one star,
            // rescue_astronauts otherwise.
            assertEquals(game.getString(stars == 1 ? R.string.rescue_astronaut : R.string.rescue_astronauts),
                    ShadowToast.getTextOfLatestToast());
            // The board is reset: the puck is back on its start cell, the counter shows the full
            // count again and the level is not won.
            assertEquals(table.puck, puck(game));
            assertEquals(String.valueOf(stars), text(game, R.id.star_item_text));
            assertFalse(game.levelUp);
        }
    }

    @Test
    public void refreshPutsThePuckBackAndRestoresTheStars() {
        Game game = game(26);
        move(game, LEFT);
        move(game, DOWN);
        assertEquals("1", text(game, R.id.star_item_text));

        game.findViewById(R.id.refresh_game).performClick();
        settle(game);
        // Refresh returns the puck to level 26's start cell 18 and puts the collected star back.
        assertEquals(18, puck(game));
        assertEquals("2", text(game, R.id.star_item_text));
    }

    @Test
    public void hintSpendsOneAndReplaysTheLevelToTheEnd() {
        // With no hints stored the count starts at ten, so one click leaves 9, both saved under
        // HINT_ITEMS_LONG and shown on screen.
        Game game = game(3);
        game.findViewById(R.id.hint_layout).performClick();
        assertEquals(9, settings().getLong("HINT_ITEMS_LONG", 0));
        assertEquals("9", text(game, R.id.hint_item_text));
        // settle returns whenever the puck rests between hint moves, so it is repeated until the
        // replay clears hintStart.
        while (game.hintStart) {
            settle(game);
        }
        assertTrue(game.levelUp);
        assertEquals(4, settings().getInt("REACHED_LEVEL", 0));
    }

    @Test
    public void hintWithNoneLeftOpensTheNoHintsDialogWhichCloses() {
        // Zero hints makes the click open the dialog instead of starting a replay.
        settings().edit().putLong("HINT_ITEMS_LONG", 0).commit();
        Game game = game(3);
        game.findViewById(R.id.hint_layout).performClick();
        assertFalse(game.hintStart);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.close_hint_layout).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void tutorialGuidesFollowThePuckOnLevelsOneAndTwo() {
        // Levels 1 and 2 show swipe guides; each move hides the current guide and shows the next
        // one.
        Game game = game(1);
        assertEquals(View.VISIBLE, game.findViewById(R.id.swipe_layout_1).getVisibility());
        move(game, RIGHT);
        assertEquals(View.VISIBLE, game.findViewById(R.id.swipe_layout_2).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.swipe_layout_1).getVisibility());

        game = game(2);
        move(game, RIGHT);
        assertEquals(View.VISIBLE, game.findViewById(R.id.swipe_layout_2).getVisibility());
        move(game, UP);
        assertEquals(View.VISIBLE, game.findViewById(R.id.swipe_layout_3).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.swipe_layout_2).getVisibility());
    }

    @Test
    public void homeAndSettingsButtonsOpenTheirScreens() {
        Game game = game(1);
        // FROM_GAME true is what makes MainActivity show its level list instead of forwarding
        // straight back to a Game, as MainActivityTest checks.
        game.findViewById(R.id.go_to_home).performClick();
        Intent home = shadowOf(game).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("FROM_GAME", false));

        game.findViewById(R.id.settings_layout_game).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void puckSpeedSetsTheSlideTimePerCell() {
        // A fresh Game is opened after each speed is saved. toRight is called without settle, so
        // the puck's animation is still set when its duration is read: 1120 ms for speed 1 and 560
        // ms for speed 5.
        for (int speed : new int[] {1, 5}) {
            settings().edit().putInt("PUCK_SPEED", speed).commit();
            Game game = game(1);
            game.toRight();
            // Seven cells, at 160 ms a cell for speed 1 and 80 ms for speed 5.
            assertEquals(7 * (180 - 20 * speed), game.findViewById(R.id.grid_1_cell_90).animate().getDuration());
        }
    }

    @Test
    public void bannerIsShownUnlessAdsAreRemoved() {
        assertEquals(View.VISIBLE, game(1).findViewById(R.id.adView_layout).getVisibility());
        settings().edit().putBoolean("REMOVE_ADS", true).commit();
        assertEquals(View.GONE, game(1).findViewById(R.id.adView_layout).getVisibility());
    }

    /**
     * Native graphics mode makes draw produce real pixels, and the qualifiers fix the screen at
     * 720 x 1280 px, so the corner strips searched below fall on a known size.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void lastLevelThrowsConfettiFromBothCornersAndOffersTheLevels() {
        // Level 300 is the last one, and playing its hint to the end wins it.
        Game game = game(300);
        List<Integer> hint = table(game).hintList;
        for (int direction : hint) {
            move(game, direction);
        }
        View screen = game.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // paper2 (blue) leaves the left corner, paper1 (red) the right one.
        assertTrue(hasColour(bitmap, 0, 80, Color.rgb(0x1E, 0x88, 0xE5)));
        assertTrue(hasColour(bitmap, bitmap.getWidth() - 80, bitmap.getWidth(), Color.rgb(0xE5, 0x39, 0x35)));

        game.findViewById(R.id.all_complete).performClick();
        Intent levels = shadowOf(game).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), levels.getComponent().getClassName());
        assertTrue(levels.getBooleanExtra("FROM_GAME", false));
    }

    /**
     * Scans columns fromX to toX - 1 over the top 80 rows and returns at the first pixel whose
     * ARGB value matches exactly, or false if none does.
     */
    private static boolean hasColour(Bitmap bitmap, int fromX, int toX, int colour) {
        for (int x = fromX; x < toX; x++) {
            for (int y = 0; y < 80; y++) {
                if (bitmap.getPixel(x, y) == colour) return true;
            }
        }
        return false;
    }
}
