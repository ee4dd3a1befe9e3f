/*
 * Shows the level-select grid and, on a normal launch, skips it to open the current level
 * directly. Progress comes from the "APP_SETTING" preferences: REACHED_LEVEL decides which cells
 * open a level, and ALL_COMPLETE is written here, read back in onResume and kept in the static
 * allComplete field that RecyclerViewAdapter checks. Picking a level stores its one-based number
 * in MainApplication.level before Game is started, so the application object carries the choice
 * between the two activities. The buttons share one SoundPool, which is created in onCreate and
 * released in onDestroy.
 */
package zenmevia.life.iceslidingpuzzle;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MainActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private RecyclerViewAdapter adapter;
    /**
     * Sets both the number of grid cells and the completion test: a reachedLevel above 300 means
     * every level is finished.
     */
    public int maxLevel = 300;
    private int reachedLevel;
    private SoundPool soundPool;
    private int buttonId;
    private boolean sounds;
    private int puckSpeed;
    private boolean fromGame;
    private MainApplication mainApplication;
    public static boolean allComplete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mainApplication = (MainApplication) getApplicationContext();

        // Must run before immersiveModeOn, which pads recyclerView and would fail if the view were
        // not yet looked up.
        findViews();
        initSounds();

        immersiveModeOn();
        forceEnableAnim();

        overridePendingTransition(R.anim.slide_up, R.anim.nothing);

        SharedPreferences sharedPref = this.getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE);
        reachedLevel = sharedPref.getInt("REACHED_LEVEL", 1);

        // For example, a stored REACHED_LEVEL of 301 marks everything complete; the flag is
        // persisted so the adapter and onResume see the same value.
        if (reachedLevel > maxLevel) {
            allComplete = true;
            sharedPref.edit().putBoolean("ALL_COMPLETE", true).apply();
        } else {
            allComplete = false;
            sharedPref.edit().putBoolean("ALL_COMPLETE", false).apply();
        }

        // Game is expected to set FROM_GAME when it opens this grid; any other launch lacks the
        // extra and defaults to false.
        fromGame = getIntent().getBooleanExtra("FROM_GAME", false);

        // When not opened from the game, jump straight into the current level
        if (!fromGame && !allComplete && reachedLevel <= maxLevel) {
            Intent intent = new Intent(MainActivity.this, Game.class);
            mainApplication.level = reachedLevel;
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            // Ends the grid so that only the level remains open; the overridden finish still
            // applies its exit transition.
            finish();
        }
    }

    @SuppressWarnings("deprecation")
    private void immersiveModeOn() {
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Cutout handling exists only from API 28, so older devices just get the translucent
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        float statusBarHeight = Utils.getStatusBarHeight(this);
        // A status bar height of zero or less falls back to 24dp.
        if (statusBarHeight <= 0) {
            statusBarHeight = Utils.convertDpToPixel(24f, this);
        }

        float marginTop = Utils.convertDpToPixel(5f, this);

        // Top and bottom padding equal the status bar height plus twice a 5dp margin, cast to int
        // before doubling; for example, at density 3 this gives 72 + 2 × 15 = 102 pixels.
        recyclerView.setPadding(
                recyclerView.getPaddingLeft(),
                (int) statusBarHeight + ((int) marginTop * 2),
                recyclerView.getPaddingRight(),
                (int) statusBarHeight + ((int) marginTop * 2));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the flags whenever the window regains focus, so the hidden bars return after
        // the system shows them.
        if (hasFocus) {
            immersiveModeOn();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences sharedPref = this.getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE);
        // Rereads settings on every resume, so changes made in Game since onCreate are picked up.
        reachedLevel = sharedPref.getInt("REACHED_LEVEL", 1);
        sounds = sharedPref.getBoolean("SOUNDS", true);
        puckSpeed = sharedPref.getInt("PUCK_SPEED", 3);
        allComplete = sharedPref.getBoolean("ALL_COMPLETE", false);

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null) {
            // Adapter positions are zero-based: reachedLevel 40 scrolls to position 25, which is
            // level 26, and any level up to 15 scrolls to position 1.
            layoutManager.scrollToPosition(reachedLevel > 15 ? reachedLevel - 15 : 1);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every exit, including the level launches, slides this screen down without an enter
        // animation.
        overridePendingTransition(0, R.anim.slide_down);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void findViews() {
        recyclerView = findViewById(R.id.recycler_view);

        // The labels are the strings "1" to "300"; the adapter parses them back into numbers to
        // decide the locked look.
        String[] level_numbers = new String[maxLevel];
        for (int i = 1; i <= maxLevel; i++) {
            level_numbers[i - 1] = i + "";
        }

        recyclerView.setLayoutManager(new GridLayoutManager(this, 5));

        adapter = new RecyclerViewAdapter(this, level_numbers);
        adapter.setClickListener(new RecyclerViewAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position p holds level p + 1, so a cell opens only when p + 1 ≤ reachedLevel;
                // with reachedLevel 5, positions 0 to 4 respond and later taps do nothing.
                if (position < reachedLevel) {
                    if (sounds)
                        soundPool.play(buttonId, 1, 1, 1, 0, 1f);

                    Intent intent = new Intent(MainActivity.this, Game.class);
                    mainApplication.level = position + 1;
                    // CLEAR_TOP makes an existing Game instance in the task be reused, with the
                    // activities above it removed.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    finish();
                    startActivity(intent);
                }
            }
        });

        recyclerView.setAdapter(adapter);

        LinearLayout close_down_main = findViewById(R.id.close_down_main);
        close_down_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sounds)
                    soundPool.play(buttonId, 1, 1, 1, 0, 1f);
                finish();
            }
        });
    }

    private void forceEnableAnim() {
        new Utils(this).setAnimatorDurationScale();
    }

    public void releaseSounds() {
        if (soundPool != null) {
            soundPool.release();
        }
    }

    public void initSounds() {
        // The null check means later calls reuse the existing pool instead of building a second
        // one.
        if (soundPool == null) {
            final AudioAttributes audioAttrib = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(audioAttrib)
                    .setMaxStreams(100)
                    .build();

            // Loading runs asynchronously; a play request made before loading finishes can produce
            // no sound.
            buttonId = soundPool.load(this, R.raw.button, 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Frees the pool's native resources when this activity is destroyed.
        releaseSounds();
    }

}
