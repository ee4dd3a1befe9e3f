package zenmevia.life.iceslidingpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static zenmevia.life.iceslidingpuzzle.GameDriver.fling;
import static zenmevia.life.iceslidingpuzzle.GameDriver.game;
import static zenmevia.life.iceslidingpuzzle.GameDriver.move;
import static zenmevia.life.iceslidingpuzzle.GameDriver.puck;
import static zenmevia.life.iceslidingpuzzle.GameDriver.settle;
import static zenmevia.life.iceslidingpuzzle.GameDriver.table;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Game's sliding rules, each case on level 1's board emptied down to the puck at 90 (row 9,
 * column 0) and the listed cells ("cell:code"), played by the listed swipes.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final Game game = game(1);

    @Test
    public void curvesTurnThePuckAndStopItFromTheirClosedSide() {
        // left top 202: up turns right, left turns down; met from the left it stops the puck
        slide("40:202", "U", 49);
        slide("03:202", "RUL", 93);
        slide("95:202", "R", 94);
        // right top 203: right turns down, up turns left; met from above it stops the puck
        slide("05:203", "UR", 95);
        slide("49:203", "RU", 40);
        slide("50:203", "RULD", 40);
        // left bottom 204: left turns up, down turns right; met from below it stops the puck
        slide("94:204", "URDL", 4);
        slide("52:204 03:201", "URD", 59);
        slide("50:204", "U", 60);
        // right bottom 205: right turns up, down turns left; met from below it stops the puck
        slide("95:205", "R", 5);
        slide("59:205", "URD", 50);
        slide("60:205", "U", 70);
    }

    @Test
    public void portalsMoveThePuckToTheOtherPortalWhereItStops() {
        slide("93:206 36:206", "R", 36);
        slide("93:206 36:206", "RR", 39);
    }

    @Test
    public void staticBlocksPassThePuckOneWayAndStopItTheOther() {
        slide("95:209", "R", 99);
        slide("50:209", "U", 60);
        slide("95:209 96:201", "RU", 95);
        slide("50:210", "U", 0);
        slide("95:210", "R", 94);
        slide("50:210 40:201", "UR", 50);
    }

    @Test
    public void swipesAreIgnoredWhileAHintPlays() {
        Game hinted = game(3);
        hinted.findViewById(R.id.hint_layout).performClick();
        assertTrue(hinted.hintStart);
        int before = puck(hinted);
        fling(hinted, 0, -400);
        assertEquals(before, puck(hinted));
    }

    private void slide(String cells, String swipes, int expected) {
        game.findViewById(R.id.refresh_game).performClick();
        settle(game);
        int[][] board = table(game).tableArray;
        for (int[] row : board) {
            Arrays.fill(row, 200);
        }
        for (String cell : cells.split(" ")) {
            int index = Integer.parseInt(cell.split(":")[0]);
            board[index / 10][index % 10] = Integer.parseInt(cell.split(":")[1]);
        }
        for (char swipe : swipes.toCharArray()) {
            move(game, "LRUD".indexOf(swipe) + 101);
        }
        assertEquals(cells + " " + swipes, expected, puck(game));
    }
}
