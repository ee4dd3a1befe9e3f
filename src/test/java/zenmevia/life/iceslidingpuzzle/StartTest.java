/*
 * Robolectric tests that check the app's background music and the launcher's hand-off to the game
 * screen. The first test drives a MainActivity to the background and back, and checks that the
 * app's one shared media player stops and starts with it. The second turns the MUSIC setting off
 * and runs the application's onCreate again. The third follows the intent the launcher starts into
 * a Game, then checks the level text and the backgrounds of a few cells by the drawable resource
 * each was made from.
 */
package zenmevia.life.iceslidingpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenmevia.life.iceslidingpuzzle.GameDriver.app;
import static zenmevia.life.iceslidingpuzzle.GameDriver.idle;
import static zenmevia.life.iceslidingpuzzle.GameDriver.launch;
import static zenmevia.life.iceslidingpuzzle.GameDriver.settings;
import static zenmevia.life.iceslidingpuzzle.GameDriver.text;

import android.content.Intent;
import android.view.View;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void musicLoopsAndFollowsTheAppInAndOutOfTheForeground() {
        assertTrue(app().mediaPlayer.isLooping());
        assertTrue(app().mediaPlayer.isPlaying());

        // The host's part: Android starts the manifest's lifecycle provider, Robolectric does not.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        ActivityController<MainActivity> levels = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("FROM_GAME", true)).setup();
        levels.pause().stop();
        idle(800);
        assertFalse(app().mediaPlayer.isPlaying());

        levels.start().resume();
        assertTrue(app().mediaPlayer.isPlaying());
        // Destroying the activity at the end leaves no activity running for the tests that follow.
        levels.pause().stop().destroy();
    }

    @Test
    public void musicSettingOffKeepsTheMusicSilentAtLaunch() {
        app().releaseMusic();
        // commit writes the value at once, unlike apply, so onCreate on the next line already
        // reads MUSIC as false.
        settings().edit().putBoolean("MUSIC", false).commit();
        app().onCreate();
        assertFalse(app().mediaPlayer.isPlaying());
    }

    @Test
    public void launcherOpensGameAtLevelOne() {
        MainActivity launcher = launch();
        // The launcher starts Game and finishes itself, so no launcher screen stays behind.
        assertTrue(launcher.isFinishing());
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Game.class.getName(), intent.getComponent().getClassName());

        Game game = Robolectric.buildActivity(Game.class, intent).setup().get();
        assertEquals("1", text(game, R.id.level_text));
        assertEquals(R.drawable.puck_transparent, drawableOf(game.findViewById(R.id.grid_1_cell_90)));
        assertEquals(R.drawable.net, drawableOf(game.findViewById(R.id.grid_0_cell_37)));
        assertEquals(R.drawable.brick, drawableOf(game.findViewById(R.id.grid_0_cell_98)));
    }

    /**
     * Backgrounds are compared by the resource id they were created from, not by their pixels.
     */
    private static int drawableOf(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }
}
