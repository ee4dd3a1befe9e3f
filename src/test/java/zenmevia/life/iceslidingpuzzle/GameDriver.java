package zenmevia.life.iceslidingpuzzle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Test helper: opens the app's screens the way the app does and waits for Game's animations.
 */
final class GameDriver {

    private GameDriver() {
    }

    static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE);
    }

    static MainApplication app() {
        return (MainApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the launcher activity as Android does and returns it.
     */
    static MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    /**
     * Opens Game at the given level through the launcher, which forwards to REACHED_LEVEL, and
     * waits until the board has zoomed in.
     */
    static Game game(int level) {
        return gameController(level).get();
    }

    static ActivityController<Game> gameController(int level) {
        settings().edit().putInt("REACHED_LEVEL", level).commit();
        Intent intent = shadowOf(launch()).getNextStartedActivity();
        ActivityController<Game> controller = Robolectric.buildActivity(Game.class, intent).setup();
        // The host's part: a shown window gets the focus, and Game measures its cells then.
        controller.windowFocusChanged(true);
        settle(controller.get());
        return controller;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Idles until the board is shown and the puck has come to rest, chained moves included.
     */
    static void settle(Game game) {
        for (int quiet = 0, rounds = 0; quiet < 2; rounds++) {
            if (rounds > 600) throw new AssertionError("the puck never came to rest");
            idle(100);
            boolean busy = !game.zoomInStartEnd || (boolean) field(game, "animStart") || game.startPortal;
            quiet = busy ? 0 : quiet + 1;
        }
    }

    /**
     * The swipe's move in Game, by 101 left, 102 right, 103 up or 104 down, played to its end.
     */
    static void move(Game game, int direction) {
        switch (direction) {
            case 101: game.toLeft(); break;
            case 102: game.toRight(); break;
            case 103: game.toUp(); break;
            default: game.toDown(); break;
        }
        settle(game);
    }

    /**
     * A quick swipe over the board's touch area, dx and dy pixels long.
     */
    static void fling(Game game, float dx, float dy) {
        View touchArea = game.findViewById(R.id.touch_area_layout);
        long time = SystemClock.uptimeMillis();
        touchArea.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 300, 300, 0));
        touchArea.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 300 + dx / 2, 300 + dy / 2, 0));
        touchArea.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, 300 + dx, 300 + dy, 0));
    }

    /**
     * The puck's cell, row * 10 + column.
     */
    static int puck(Game game) {
        return (int) field(game, "puckY") * 10 + (int) field(game, "puckX");
    }

    static Table table(Game game) {
        return (Table) field(game, "table");
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Object field(Object object, String name) {
        try {
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException exception) {
            throw new AssertionError(exception);
        }
    }
}
