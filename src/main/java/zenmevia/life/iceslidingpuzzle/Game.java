package zenmevia.life.iceslidingpuzzle;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.plattysoft.leonids.ParticleSystem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class Game extends AppCompatActivity {

    /**
     * Highest playable level. goalAction compares the already raised level counter against it, so
     * finishing level 300 makes the counter 301 and shows the all-complete screen instead of the
     * next button.
     */
    public static int MAX_LEVEL = 300;
    /**
     * Static flag read by checkRemoveAds; when it is true the ad container is hidden just as it is
     * for a stored REMOVE_ADS purchase.
     */
    public static boolean noAdPromotion;
    private boolean removeAds;
    /**
     * Fills tableList in initGrids; the list is then indexed directly by the level number in
     * setGrids.
     */
    private TableHelper tableHelper;
    private ArrayList<Table> tableList = new ArrayList<>();
    /**
     * True from the moment hintPrepare spends a hint until hintAction finds no steps left. While
     * set, the curve, refresh, portal and star sounds stay silent, the blinker and star-catch
     * flashes leave the puck alone, and each move starts 300 ms late.
     */
    public boolean hintStart;
    /**
     * Working copy of the level's star cells, each encoded as row * 10 + column, so 47 is row 4,
     * column 7. Catches remove entries from this list only, and toRefresh refills it from
     * table.starList.
     */
    private ArrayList<Integer> tempStarList;
    /**
     * Layer-3 views of every star of the level, kept so toRefresh and clearGrids can restore their
     * scale and restart their rotation after catches have shrunk them.
     */
    private ArrayList<LinearLayout> starCellList;
    /**
     * Stars still to catch. It is decremented when a move starts over a star, not when the puck
     * arrives, so a net entered in that same slide already sees the lower count.
     */
    private int starNumber;
    private Table table;
    /**
     * Current and starting column of the puck; the matching Y fields hold rows. toRefresh compares
     * the pairs to decide whether a reset has anything to undo.
     */
    private int puckX, initialPuckX;
    private int puckY, initialPuckY;
    /**
     * Pixel distance from one cell to the next, measured in onWindowFocusChanged. Every slide
     * distance is a cell count times this value.
     */
    private int oneMove;
    /**
     * Milliseconds the puck spends per cell; onResume maps the PUCK_SPEED setting 1 to 5 onto 160
     * down to 80.
     */
    private int duration = 120;
    private int puckSpeed = 3;
    private boolean testAllLevel = false;
    /**
     * Count of PORTAL cells met while painting the board; the portal rotation in the intro
     * callback starts only when it is exactly 2.
     */
    private int portalCounter;
    private boolean sounds;
    /**
     * Hints the player owns, stored under HINT_ITEMS_LONG with 10 as the default when nothing is
     * saved yet.
     */
    private long hintRemainCounter;
    private ConstraintLayout gameLayout;
    private TextView starText, hintItemText;
    private ImageView hintImage;
    private Drawable transparentDrawable, iceDrawable, brickDrawable,
            netDrawable, leftTopDrawable, rightTopDrawable,
            leftBottomDrawable, rightBottomDrawable, portalTransparentDrawable,
            puckTransparentDrawable, puckTransparentLightDrawable,
            horizontalDrawable, verticalDrawable, starDrawable,
            puckTransparentStarDrawable;
    private TextView levelText;
    private LinearLayout refreshLayout;
    private RelativeLayout menuLayout, textLayout, fadeBack;
    private LinearLayout hintLayout, gotoHome, starLayout, allComplete,
            settingsLayout;
    private LinearLayout swipeLayout1, swipeLayout2, swipeLayout3;
    private AlphaAnimation fadeOut;
    private Animation zoomInStartAnim, nextSlideUpAnim,
            menuSlideDownAnim, textSlideDownAnim,
            menuSlideUpAnim, textSlideUpAnim,
            zoomInGoalAnim, pulseAnim;
    private AnimationSet nextButtonAnimSet;
    /**
     * Layer-1 cell view that shows the puck. It never changes parent; moves animate its x and y,
     * and setGrids points it at a new cell for each level.
     */
    private LinearLayout puckLayout;
    /**
     * Set inside puckAnimListener when the finished leg chained another leg or a goal; while true,
     * that same callback skips hintAction and the block sound.
     */
    public boolean next;
    /**
     * Set by toRefresh so that the end of the return animation snaps the puck to its start instead
     * of being handled as a normal move end.
     */
    private boolean startRefresh;
    /**
     * The first two PORTAL cells of layer 2 found in row-major order, both rotated once the board
     * intro ends.
     */
    private LinearLayout firstTransparentPortalLayout;
    private LinearLayout secondTransparentPortalLayout;
    /**
     * True while an animation with puckAnimListener runs; each move method does nothing while it
     * is set, so one slide cannot start on top of another.
     */
    private boolean animStart;
    /**
     * The next* flags record what a slide ended in: a curve that turns the puck, a portal or the
     * net. puckAnimListener acts on one of them when the slide's animation ends, then clears it.
     */
    private boolean nextDown;
    private boolean nextLeft;
    private boolean nextRight;
    private boolean nextPortal;
    private boolean nextNet;
    /**
     * True once the current level is solved; goToNextLevel only rebuilds the board while it is
     * set, and the tutorial and block-sound logic stop reacting.
     */
    public boolean levelUp;
    private boolean nextUp;
    private AdView mAdView;
    /**
     * Set when a move covered at least one cell; puckAnimListener plays the block sound and clears
     * it once the puck stops without a chained leg.
     */
    private boolean fourWayMove;
    /**
     * True only while puckAnimListener runs a curve's follow-up move; it is cleared right after
     * the call returns.
     */
    private boolean curveStart;
    /**
     * Set by toPortal and cleared at the end of the same puckAnimListener callback that called it,
     * keeping the block sound from firing there.
     */
    public boolean startPortal;
    private int statusBarHeight;
    private MainApplication mainApplication;
    private Utils utils;
    private boolean snow;
    private long startTime;
    /**
     * Set when the next button is tapped; onResume calls goToNextLevel again while it is still
     * true, and clearValues resets it during the rebuild.
     */
    private boolean nextButtonClicked;
    private LinearLayout nextButton;
    private Timer blinkerTimer;
    private TimerTask blinkerTimerTask;
    /**
     * True from the last step of the portal jump until the following puckAnimListener end, which
     * it keeps from playing the block sound.
     */
    private boolean portalAnimOnGoing;
    /**
     * True while a caught star's shrink animation runs, so the blinker leaves the star-coloured
     * puck background in place.
     */
    private boolean catchStarAnim;
    /**
     * Becomes true when the board intro ends; the refresh and hint buttons ignore taps until then.
     */
    public boolean zoomInStartEnd;
    private boolean getReward;
    /**
     * Set in onPause when the screen is in landscape, read by onResume to decide on a restart.
     */
    private boolean beforeLandscape;

    private SoundPool soundPool;

    /**
     * Sample ids returned by SoundPool.load in initSounds and passed to soundPool.play; each is
     * valid only until releaseSounds runs.
     */
    private int iceId, portalId, successId, startId, buttonId, alertId, refreshId,
            blockId, curveId, starId;

    OnSwipeTouchListener onSwipeTouchListener;
    private Shop shop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        Log.i("onCreate", "onCreate");
        mainApplication = (MainApplication) getApplicationContext();
        utils = new Utils(this);
        // Whenever Shop runs this callback the stored hint count is read again and shown, the
        // label staying empty for zero or less.
        shop = new Shop(this, new Runnable() {
            @Override
            public void run() {
                hintRemainCounter = getSharedPreferences("APP_SETTING", MODE_PRIVATE).getLong("HINT_ITEMS_LONG", 10);
                if (hintRemainCounter > 0) hintItemText.setText(String.valueOf(hintRemainCounter));
                else hintItemText.setText("");
            }
        });

        immersiveModeOn();
        forceEnableAnim();
        initAnimations();
        initSounds();
        findViews();
        setPaddingByDisplayRatioValue();
        initGrids();
        setGrids();
        // The stored purchase flag is read before deciding whether to request an ad at all.
        checkRemoveAds();
        if (!removeAds) showAd();

    }

    @Override
    protected void onPause() {
        super.onPause();

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            beforeLandscape = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("onResume", "onResume");
        // Paused and resumed in landscape: the activity finishes and starts again from its own
        // intent with no transition, so onCreate builds the board afresh.
        if (beforeLandscape && (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            Intent intent = getIntent();
            finish();
            startActivity(intent);
            overridePendingTransition(0, 0);
        }

        // Rereads REMOVE_ADS on every resume so the ad container follows the stored flag, and
        // restarts the timestamp kept in startTime.
        checkRemoveAds();
        startTime = System.currentTimeMillis();

        // The next button stays visible only when the level was solved before the pause.
        if (!levelUp) nextButton.setVisibility(View.INVISIBLE);
        SharedPreferences sharedPreferences = getSharedPreferences(
                "APP_SETTING", MODE_PRIVATE);
        sounds = sharedPreferences.getBoolean("SOUNDS", true);
        puckSpeed = sharedPreferences.getInt("PUCK_SPEED", 3);
        removeAds = sharedPreferences.getBoolean("REMOVE_ADS", false);
        hintRemainCounter = sharedPreferences.getLong("HINT_ITEMS_LONG", 10);
        hintItemText = findViewById(R.id.hint_item_text);
        if (hintRemainCounter > 0) hintItemText.setText(String.valueOf(hintRemainCounter));
        else hintItemText.setText("");

        // Maps the speed setting to milliseconds per cell: speed 1 gives 160, speed 5 gives 80.
        // Any other stored value leaves duration as it was, 120 at first.
        switch (puckSpeed) {
            case 1:
                duration = 160;
                break;
            case 2:
                duration = 140;
                break;
            case 3:
                duration = 120;
                break;
            case 4:
                duration = 100;
                break;
            case 5:
                duration = 80;
                break;
        }
        mainApplication.resumeMusic();
        // A next-button tap whose rebuild has not run through yet is carried out again here when
        // the screen comes back.
        if (nextButtonClicked) {
            mainApplication.resumeMusic();
            goToNextLevel();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Cell widths are only known after layout, which is why oneMove is measured here rather
        // than in onCreate. A 90 px cell with 3 px margins gives 90 + 2 * 3 = 96 px per step.
        LinearLayout cell00 = findViewById(R.id.grid_0_cell_00);
        int margin = ((GridLayout.LayoutParams) cell00.getLayoutParams()).leftMargin;
        oneMove = cell00.getWidth() + 2 * margin;
        // Immersive mode is reapplied each time the window regains focus, because the system bars
        // can reappear while it is away.
        if (hasFocus) {
            immersiveModeOn();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Timers keep their own threads, so the blinker is cancelled before the sound pool is
        // released.
        if (blinkerTimer != null) stopBlinker();
        releaseSounds();
    }

    /**
     * Shows the banner container, requests an ad and makes the ad view itself visible only once a
     * load succeeds.
     */
    private void showAd() {
        findViewById(R.id.adView_layout).setVisibility(View.VISIBLE);
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        if (mAdView != null) mAdView.loadAd(adRequest);

        if (mAdView != null) {
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    mAdView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Hides the navigation and status bars with sticky immersive flags, lets the layout extend
     * into a display cutout on Android P and later, and records the status-bar height, falling
     * back to 24 dp when the helper reports zero or less.
     */
    private void immersiveModeOn() {
        int uiOptions =
                getWindow().getDecorView().getSystemUiVisibility();
        uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        statusBarHeight = Utils.getStatusBarHeight(Game.this);
        if (statusBarHeight <= 0)
            statusBarHeight = Utils.convertDpToPixel(24, Game.this);
    }

    /**
     * Resets all per-level state before a new board is painted; clearGrids calls it first.
     * stopBlinker at the end needs a blinker to exist, which the board intro's start callback
     * creates.
     */
    private void clearValues() {
        puckX = 0;
        puckY = 0;
        nextUp = false;
        nextDown = false;
        nextLeft = false;
        nextRight = false;
        nextPortal = false;
        nextNet = false;
        levelUp = false;
        initialPuckX = 0;
        initialPuckY = 0;
        portalCounter = 0;
        hintStart = false;
        if (volatileHintList != null) volatileHintList.clear();
        startRefresh = false;
        fourWayMove = false;
        curveStart = false;
        startPortal = false;
        next = false;
        zoomInStartEnd = false;
        getReward = false;
        nextButtonClicked = false;
        portalAnimOnGoing = false;
        // tempStarList exists only after setGrids has run once, so this reset needs a board to
        // have been painted.
        tempStarList.clear();
        catchStarAnim = false;
        stopBlinker();
    }

    /**
     * Hides the banner container when either the stored purchase flag or the static noAdPromotion
     * flag is set.
     */
    private void checkRemoveAds() {
        removeAds = getSharedPreferences("APP_SETTING", MODE_PRIVATE).getBoolean("REMOVE_ADS", false);
        if (removeAds || Game.noAdPromotion) findViewById(R.id.adView_layout).setVisibility(View.GONE);
    }

    /**
     * On phones with a screen ratio between 0 and 1.65 the board gets side padding equal to the
     * screen width divided by 20, 10 or 7, so wider screens get wider padding. Tablets and taller
     * screens keep the layout's padding.
     */
    private void setPaddingByDisplayRatioValue() {

        if (!getResources().getBoolean(R.bool.isTablet)) {
            float screenRatio = utils.displayRatio();

            if (screenRatio > 0f && screenRatio < 1.65f) {
                int screenWidthWithDivideValue;
                Display display;
                DisplayMetrics metrics = new DisplayMetrics();
                int divideValue = 20;

                // Ratios below 1.6 and above 1.3 divide by 10, ratios of 1.3 or less by 7, and the
                // rest of the range, 1.6 up to 1.65, keeps 20.
                if (screenRatio < 1.6f && screenRatio > 1.3)
                    divideValue = 10;
                else if (screenRatio <= 1.3) divideValue = 7;

                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                if (wm != null) {
                    display = wm.getDefaultDisplay();
                    display.getRealMetrics(metrics);
                    // Uses the real display width, system bars included. A 1080 px wide screen at
                    // ratio 1.5 divides by 10 and gets 108 px of padding on each side.
                    screenWidthWithDivideValue = metrics.widthPixels / divideValue;
                    gameLayout.setPadding(
                            screenWidthWithDivideValue,
                            gameLayout.getPaddingTop(),
                            screenWidthWithDivideValue,
                            gameLayout.getPaddingBottom()
                    );
                }

            }
        }

    }

    /**
     * Looks up the views used during play, starts the fade of the cover view and wires the
     * refresh, settings, home and hint buttons.
     */
    private void findViews() {

        snow = getSharedPreferences("APP_SETTING", MODE_PRIVATE).getBoolean("SNOW", true);
        fadeBack = findViewById(R.id.fade_back);
        // fadeOut runs for 1000 ms and keeps its end state, so the cover view stays fully
        // transparent afterwards.
        fadeBack.startAnimation(fadeOut);

        ImageView backgroundImageView = findViewById(R.id.game_image_view);
        Glide.with(Game.this).load(R.drawable.space).into(backgroundImageView);
        gameLayout = findViewById(R.id.game_layout);
        // The board stays hidden until setGrids has painted every layer.
        gameLayout.setVisibility(View.GONE);
        refreshLayout = findViewById(R.id.refresh_game);
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh is ignored during a hint sequence and before the board intro has
                // finished.
                if (!hintStart && zoomInStartEnd) {
                    toRefresh();
                }
            }
        });
        settingsLayout = findViewById(R.id.settings_layout_game);
        settingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sounds) soundPool.play(buttonId, 1, 1, 1, 0, 1F);

                // Both settings and home are opened with the FROM_GAME extra and a slide-up
                // transition.
                Intent intent = new Intent(Game.this, SettingsActivity.class);
                intent.putExtra("FROM_GAME", true);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_up, 0);

            }
        });
        gotoHome = findViewById(R.id.go_to_home);
        gotoHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sounds) soundPool.play(buttonId, 1, 1, 1, 0, 1F);
                Intent intent = new Intent(Game.this, MainActivity.class);
                intent.putExtra("FROM_GAME", true);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_up, 0);
            }
        });
        hintLayout = findViewById(R.id.hint_layout);
        hintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same gate as refresh: no new hint while one runs or before the intro has ended.
                if (!hintStart && zoomInStartEnd) hintPrepare();
            }
        });

        // Levels 1 and 2 have no hint button; setGrids shows it again from level 3.
        if (mainApplication.level < 3) hintLayout.setVisibility(View.INVISIBLE);

        swipeLayout1 = findViewById(R.id.swipe_layout_1);
        swipeLayout2 = findViewById(R.id.swipe_layout_2);
        swipeLayout3 = findViewById(R.id.swipe_layout_3);
        // The swipe listener is attached to the touch area view rather than the board itself.
        onSwipeTouchListener = new OnSwipeTouchListener(Game.this, findViewById(R.id.touch_area_layout));
        menuLayout = findViewById(R.id.menu_layout);
        textLayout = findViewById(R.id.texts_layout);
        hintImage = findViewById(R.id.hint_image_view);

        nextButton = findViewById(R.id.next_level);
        allComplete = findViewById(R.id.all_complete);
        RelativeLayout nextLayout = findViewById(R.id.next_layout);
        // The next and all-complete buttons get a bottom margin of half the next layout's y
        // position as read at this moment.
        float layoutY = nextLayout.getY();

        setMargins(nextButton, 0, 0, 0, (int) (layoutY / 2));
        setMargins(allComplete, 0, 0, 0, (int) (layoutY / 2));
        starText = findViewById(R.id.star_item_text);
        starLayout = findViewById(R.id.star_layout);
        starLayout.setVisibility(View.INVISIBLE);

      }

    /**
     * Releases every loaded sample; ids from initSounds are invalid afterwards.
     */
    public void releaseSounds() {
        if (soundPool != null) {
            soundPool.release();
        }
    }

    public void initSounds() {
        // Builds the pool only once, as game audio with up to 100 simultaneous streams, and loads
        // all ten samples with priority 1.
        if (soundPool == null) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(audioAttributes)
                    .setMaxStreams(100)
                    .build();
            iceId = soundPool.load(this, R.raw.ice, 1);
            portalId = soundPool.load(this, R.raw.portal, 1);
            successId = soundPool.load(this, R.raw.success, 1);
            startId = soundPool.load(this, R.raw.start, 1);
            buttonId = soundPool.load(this, R.raw.button, 1);
            alertId = soundPool.load(this, R.raw.alert, 1);
            refreshId = soundPool.load(this, R.raw.refresh, 1);
            blockId = soundPool.load(this, R.raw.block, 1);
            curveId = soundPool.load(this, R.raw.curve, 1);
            starId = soundPool.load(this, R.raw.star, 1);

        }
    }

    private void forceEnableAnim(){
        utils.setAnimatorDurationScale();
    }

    /**
     * Changes margins only when the view's layout params support them; other views are left
     * unchanged.
     */
    private void setMargins (View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * Toggles the puck between its normal and light backgrounds every 500 ms, starting at once.
     * The timer thread posts each toggle to the UI thread, and no toggle happens while a star
     * catch or a hint is in progress. The first tick shows the light version because light starts
     * false.
     */
    private void startBlinker() {
        blinkerTimerTask = new TimerTask() {
            private boolean light;

            @Override
            public void run() {
                Game.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (puckLayout != null) {
                            if (!catchStarAnim && !hintStart){
                                if (light) {
                                    puckLayout.setBackground(puckTransparentDrawable);
                                    light = false;
                                } else {
                                    puckLayout.setBackground(puckTransparentLightDrawable);
                                    light = true;
                                }
                            }
                        }
                    }
                });
            }
        };
        blinkerTimer = new Timer();
        blinkerTimer.schedule(blinkerTimerTask, 0, 500);
    }

    /**
     * Cancels the task and the timer; both fields must have been set by startBlinker.
     */
    private void stopBlinker() {
        blinkerTimerTask.cancel();
        blinkerTimer.cancel();
    }

    /**
     * Builds the view animations once; setGrids, goalAction and allCompleteAction reuse them for
     * every level.
     */
    private void initAnimations() {

        fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setStartOffset(0);
        fadeOut.setDuration(1000);
        fadeOut.setFillAfter(true);

        zoomInStartAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in_start_anim_for_old_versrion);
        // One Animation instance is shared by all 400 cell views of the board intro, and its
        // callbacks drive the start of play.
        zoomInStartAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                startBlinker();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // From here the refresh and hint buttons accept taps. On levels 1 and 2 the
                // left-to-right swipe arrow is shown unless the level was already solved.
                zoomInStartEnd = true;
                if (!levelUp) {
                    if (mainApplication.level == 1) {

                        swipeLayout1.setVisibility(View.VISIBLE);
                        Animation swipeToRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_to_right);
                        swipeLayout1.startAnimation(swipeToRight);

                    } else if (mainApplication.level == 2) {

                        swipeLayout1.setVisibility(View.VISIBLE);
                        Animation swipeToRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_to_right);
                        swipeLayout1.startAnimation(swipeToRight);

                    }
                }

                if (refreshLayout != null) {
                    refreshLayout.setEnabled(true);
                }
                if (hintLayout != null) {
                    hintLayout.setEnabled(true);
                }
                // Only a level with exactly two portals gets the portal spin, one full turn every
                // 3000 ms.
                if (portalCounter == 2) {
                    RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    rotate.setDuration(3000);
                    rotate.setRepeatCount(Animation.INFINITE);
                    rotate.setInterpolator(new LinearInterpolator());

                    firstTransparentPortalLayout.startAnimation(rotate);
                    secondTransparentPortalLayout.startAnimation(rotate);
                }

                // Stars spin much more slowly, one turn per 15000 ms, all sharing one animation
                // instance.
                if (starCellList.size() > 0) {
                    RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    rotate.setDuration(15000);
                    rotate.setRepeatCount(Animation.INFINITE);
                    rotate.setInterpolator(new LinearInterpolator());

                    for (LinearLayout linearLayout : starCellList) {
                        linearLayout.startAnimation(rotate);
                    }
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        nextSlideUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.next_slide_up);
        nextSlideUpAnim.setFillAfter(true);

        menuSlideUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.menu_slide_up);
        menuSlideUpAnim.setFillAfter(true);
        textSlideDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.text_slide_down);
        textSlideDownAnim.setFillAfter(true);

        menuSlideDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.menu_slide_down);
        menuSlideDownAnim.setFillAfter(true);
        textSlideUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.text_slide_up);
        textSlideUpAnim.setFillAfter(true);

        zoomInGoalAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in_goal);
        pulseAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pulse);

        // The set does not share an interpolator, so the zoom and the pulse keep their own; its
        // start callback makes the next button visible.
        nextButtonAnimSet = new AnimationSet(false);
        nextButtonAnimSet.addAnimation(zoomInGoalAnim);
        nextButtonAnimSet.addAnimation(pulseAnim);

        nextButtonAnimSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                nextButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        });

    }

    /**
     * Creates the level tables, shows the hint count and level number, and loads the board
     * drawables. Tile drawables get alpha 200 of 255 and stay partly see-through; net, portal,
     * puck and star drawables are fully opaque.
     */
    private void initGrids() {

        tableHelper = new TableHelper();
        tableHelper.initTable(tableList);
        hintRemainCounter = getSharedPreferences("APP_SETTING", MODE_PRIVATE).getLong("HINT_ITEMS_LONG", 10);
        hintItemText = findViewById(R.id.hint_item_text);
        if (hintRemainCounter > 0) hintItemText.setText(String.valueOf(hintRemainCounter));
        else hintItemText.setText("");

        levelText = findViewById(R.id.level_text);
        levelText.setText(String.valueOf(mainApplication.level));
        // ContextCompat can return null, so each alpha change is guarded.
        iceDrawable = ContextCompat.getDrawable(this, R.drawable.ice);
        if (iceDrawable != null)
            iceDrawable.setAlpha(200);

        transparentDrawable = ContextCompat.getDrawable(this, R.drawable.transparent);

        brickDrawable = ContextCompat.getDrawable(this, R.drawable.brick);

        if (brickDrawable != null)
            brickDrawable.setAlpha(200);

        netDrawable = ContextCompat.getDrawable(this, R.drawable.net);

        if (netDrawable != null)
            netDrawable.setAlpha(255);

        leftBottomDrawable = ContextCompat.getDrawable(this, R.drawable.left_bottom);

        if (leftBottomDrawable != null)
            leftBottomDrawable.setAlpha(200);

        rightBottomDrawable = ContextCompat.getDrawable(this, R.drawable.right_bottom);

        if (rightBottomDrawable != null)
            rightBottomDrawable.setAlpha(200);

        leftTopDrawable = ContextCompat.getDrawable(this, R.drawable.left_top);

        if (leftTopDrawable != null)
            leftTopDrawable.setAlpha(200);

        rightTopDrawable = ContextCompat.getDrawable(this, R.drawable.right_top);

        if (rightTopDrawable != null)
            rightTopDrawable.setAlpha(200);

        portalTransparentDrawable = ContextCompat.getDrawable(this, R.drawable.portal_transparent);

        if (portalTransparentDrawable != null)
            portalTransparentDrawable.setAlpha(255);

        puckTransparentDrawable = ContextCompat.getDrawable(this, R.drawable.puck_transparent);

        if (puckTransparentDrawable != null)
            puckTransparentDrawable.setAlpha(255);

        horizontalDrawable = ContextCompat.getDrawable(this, R.drawable.horizontal);

        if (horizontalDrawable != null)
            horizontalDrawable.setAlpha(200);

        verticalDrawable = ContextCompat.getDrawable(this, R.drawable.vertical);

        if (verticalDrawable != null)
            verticalDrawable.setAlpha(200);

        starDrawable = ContextCompat.getDrawable(this, R.drawable.star);

        if (starDrawable != null)
            starDrawable.setAlpha(255);

        puckTransparentStarDrawable = ContextCompat.getDrawable(this, R.drawable.puck_transparent_star);

        if (puckTransparentStarDrawable != null)
            puckTransparentStarDrawable.setAlpha(255);

        puckTransparentLightDrawable = ContextCompat.getDrawable(this, R.drawable.puck_transparent_light);

        if (puckTransparentLightDrawable != null)
            puckTransparentLightDrawable.setAlpha(255);

    }

    /**
     * Returns every cell of all four layers to its blank state and restores the scale of the puck
     * and stars, which goalAction and star catches shrink to 0.
     */
    private void clearGrids() {

        clearValues();

        // A zero-duration scale animation puts the view back to full size at once and replaces any
        // scale animation still running.
        if (puckLayout != null) {
            puckLayout.clearAnimation();
            puckLayout.animate().scaleX(1).scaleY(1).setDuration(0).start();
        }
        if (starCellList != null && starCellList.size() > 0) {
            for (LinearLayout cell : starCellList) {
                if (cell != null) {
                    cell.clearAnimation();
                    cell.animate().scaleX(1).scaleY(1).setDuration(0).start();
                }
            }
        }

        // Walks all 100 cells of the four layers; row 3, column 5 gives the id name
        // grid_0_cell_35. Layer 0 goes back to ice and the other three become transparent.
        for (int y = 0; y < 10; y++) {
            for (int x = 0; x < 10; x++) {
                String cell00 = "grid_0_cell_" + y + x;
                LinearLayout cellLayout00 = findViewById(getResources().getIdentifier(
                        cell00, "id", getPackageName()));
                cellLayout00.clearAnimation();
                cellLayout00.setBackground(iceDrawable);

                String cell11 = "grid_1_cell_" + y + x;
                LinearLayout cellLayout11 = findViewById(getResources().getIdentifier(
                        cell11, "id", getPackageName()));
                cellLayout11.clearAnimation();
                cellLayout11.setBackground(transparentDrawable);

                String cell22 = "grid_2_cell_" + y + x;
                LinearLayout cellLayout22 = findViewById(getResources().getIdentifier(
                        cell22, "id", getPackageName()));
                cellLayout22.clearAnimation();
                cellLayout22.setBackground(transparentDrawable);
                String cell33 = "grid_3_cell_" + y + x;
                LinearLayout cellLayout33 = findViewById(getResources().getIdentifier(
                        cell33, "id", getPackageName()));
                cellLayout33.clearAnimation();
                cellLayout33.setBackground(transparentDrawable);

            }
        }

    }

    private void setGrids() {

        // A level of 0 or less is replaced by the stored REACHED_LEVEL, 1 when nothing is stored.
        if (mainApplication.level <= 0) {
            SharedPreferences sharedPreferences = getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE);
            mainApplication.level = sharedPreferences.getInt("REACHED_LEVEL", 1);
        }

        // The PUCK rewrite below changes this Table object in place.
        table = tableList.get(mainApplication.level);
        // Stars are copied so catches leave table.starList intact for toRefresh to read back.
        if (tempStarList == null) {
            tempStarList = new ArrayList<>();
        } else {
            tempStarList.clear();
        }
        tempStarList.addAll(table.starList);

        if (starCellList == null) {
            starCellList = new ArrayList<>();
        } else {
            starCellList.clear();
        }

        // Undoes the click blocking set by goalAction for the previous level.
        hintLayout.setClickable(true);
        gotoHome.setClickable(true);
        refreshLayout.setClickable(true);
        settingsLayout.setClickable(true);

        // Menu and text slide in 300 ms after the call; the board intro begins 1300 ms after it.
        menuSlideUpAnim.setStartOffset(300);
        menuLayout.startAnimation(menuSlideUpAnim);
        refreshLayout.setVisibility(View.INVISIBLE);
        textSlideDownAnim.setStartOffset(300);
        textLayout.startAnimation(textSlideDownAnim);

        if (mainApplication.level > 2) hintLayout.setVisibility(View.VISIBLE);

        hintImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_hint));
        levelText.setText(String.valueOf(mainApplication.level));
        gameLayout.setVisibility(View.GONE);

        zoomInStartAnim.setStartOffset(1300);

        // Each of the 400 cell views starts the shared intro animation, and the layer-0 or layer-2
        // cell is painted according to the tile value. Values without a case, ice among them, keep
        // the background left by clearGrids.
        for (int y = 0; y < 10; y++) {
            for (int x = 0; x < 10; x++) {
                String cell00 = "grid_0_cell_" + y + x;
                LinearLayout cellLayout00 = findViewById(getResources().getIdentifier(
                        cell00, "id", getPackageName()));
                cellLayout00.startAnimation(zoomInStartAnim);

                String cell11 = "grid_1_cell_" + y + x;
                LinearLayout cellLayout11 = findViewById(getResources().getIdentifier(
                        cell11, "id", getPackageName()));
                cellLayout11.startAnimation(zoomInStartAnim);

                String cell22 = "grid_2_cell_" + y + x;
                LinearLayout cellLayout22 = findViewById(getResources().getIdentifier(
                        cell22, "id", getPackageName()));
                cellLayout22.startAnimation(zoomInStartAnim);

                String cell33 = "grid_3_cell_" + y + x;
                LinearLayout cellLayout33 = findViewById(getResources().getIdentifier(
                        cell33, "id", getPackageName()));
                cellLayout33.startAnimation(zoomInStartAnim);

                switch (table.tableArray[y][x]) {

                    case Table.BRICK:
                        String cellBrick00 = "grid_0_cell_" + y + x;
                        LinearLayout cellBrickLayout00 = findViewById(getResources().getIdentifier(
                                cellBrick00, "id", getPackageName()));
                        cellBrickLayout00.setBackground(brickDrawable);
                        break;

                    case Table.LEFT_TOP:
                        String cellLT00 = "grid_0_cell_" + y + x;
                        LinearLayout cellLTLayout00 = findViewById(getResources().getIdentifier(
                                cellLT00, "id", getPackageName()));
                        cellLTLayout00.setBackground(leftTopDrawable);
                        break;

                    case Table.RIGHT_TOP:
                        String cellRT00 = "grid_0_cell_" + y + x;
                        LinearLayout cellRTLayout00 = findViewById(getResources().getIdentifier(
                                cellRT00, "id", getPackageName()));
                        cellRTLayout00.setBackground(rightTopDrawable);
                        break;

                    case Table.LEFT_BOTTOM:
                        String cellLB00 = "grid_0_cell_" + y + x;
                        LinearLayout cellLBLayout00 = findViewById(getResources().getIdentifier(
                                cellLB00, "id", getPackageName()));
                        cellLBLayout00.setBackground(leftBottomDrawable);
                        break;

                    case Table.RIGHT_BOTTOM:
                        String cellRB00 = "grid_0_cell_" + y + x;
                        LinearLayout cellRBLayout00 = findViewById(getResources().getIdentifier(
                                cellRB00, "id", getPackageName()));
                        cellRBLayout00.setBackground(rightBottomDrawable);
                        break;

                     case Table.NET:
                         String cellN00 = "grid_0_cell_" + y + x;
                         LinearLayout cellNLayout00 = findViewById(getResources().getIdentifier(
                                 cellN00, "id", getPackageName()));
                         cellNLayout00.setBackground(netDrawable);
                         break;

                    case Table.HORIZONTAL_STATIC:
                        String cellHor = "grid_0_cell_" + y + x;
                        LinearLayout cellHorLayout = findViewById(getResources().getIdentifier(
                                cellHor, "id", getPackageName()));
                        cellHorLayout.setBackground(horizontalDrawable);
                        break;

                    case Table.VERTICAL_STATIC:
                        String cellVer = "grid_0_cell_" + y + x;
                        LinearLayout cellVerLayout = findViewById(getResources().getIdentifier(
                                cellVer, "id", getPackageName()));
                        cellVerLayout.setBackground(verticalDrawable);
                        break;

                    case Table.PUCK: // puck start, the cell itself becomes ice
                        String cellPuckStr = "grid_1_cell_" + y + x;
                        puckLayout = findViewById(getResources().getIdentifier(
                                cellPuckStr, "id", getPackageName()));

                        // The start cell is kept both for the refresh comparisons and for
                        // toRefresh to put puckX and puckY back.
                        initialPuckX = x;
                        initialPuckY = y;

                        puckX = x;
                        puckY = y;
                        // With the cell set to EMPTY the slide scans treat the start cell as ice
                        // whenever the puck later crosses it.
                        table.tableArray[y][x] = Table.EMPTY;

                        puckLayout.setBackground(puckTransparentDrawable);

                        break;

                    case Table.PORTAL:

                        String cellPortalStr = "grid_2_cell_" + y + x;
                        LinearLayout cellPortalLayout = findViewById(getResources().getIdentifier(
                                cellPortalStr, "id", getPackageName()));

                        // Portals are counted in row-major order; a third or later portal is
                        // painted nowhere.
                        portalCounter++;
                        if (portalCounter == 1) {
                            firstTransparentPortalLayout = cellPortalLayout;
                            firstTransparentPortalLayout.setBackground(portalTransparentDrawable);
                        } else if (portalCounter == 2) {
                            secondTransparentPortalLayout = cellPortalLayout;
                            secondTransparentPortalLayout.setBackground(portalTransparentDrawable);
                        }
                        break;

                }

            }
        }

        LinearLayout layoutStar;
        int layoutStarX;
        int layoutStarY;

        // Each star code is split into row and column, 47 giving row 4 and column 7, and its
        // layer-3 cell is painted and remembered.
        for (int starLocation : tempStarList) {
            layoutStarY = starLocation / 10;
            layoutStarX = starLocation % 10;

            String cell33Star = "grid_3_cell_" + layoutStarY + layoutStarX;
            layoutStar = findViewById(getResources().getIdentifier(
                    cell33Star, "id", getPackageName()));
            layoutStar.setBackground(starDrawable);
            starCellList.add(layoutStar);

        }
        // The star counter is hidden when the level has no stars.
        starNumber = tempStarList.size();
        starText.setText(String.valueOf(starNumber));
        starLayout.setVisibility(starNumber > 0 ? View.VISIBLE : View.INVISIBLE);

        // The board becomes visible only after all layers are painted.
        gameLayout.setVisibility(View.VISIBLE);
        mainApplication.justCreated = false;

    }

    /**
     * Hint steps still to run in the current sequence, copied from table.hintList so the table
     * keeps its full list.
     */
    private ArrayList<Integer> volatileHintList;

    /**
     * Spends one hint and starts a sequence when the level has hint steps and the player owns
     * hints. The puck is first returned to its start through toRefresh, and from then on each move
     * end in puckAnimListener runs the next step. With no hints left the purchase dialog opens
     * instead.
     */
    private void hintPrepare() {

        volatileHintList = new ArrayList<>();
        volatileHintList.addAll(table.hintList);
        // A level without hint steps clears the hint state and shows the refresh button again.
        if (volatileHintList.size() > 0) {
            if (hintRemainCounter > 0) {
                if (sounds) soundPool.play(alertId, 0.3F, 0.3F, 1, 0, 1F);

                hintRemainCounter--;
                // The labels and the star-coloured puck are set on the UI thread; called from a
                // click this runs at once.
                Game.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (hintRemainCounter > 0) hintItemText.setText(String.valueOf(hintRemainCounter));
                        else hintItemText.setText("");
                        ImageView hintImage = findViewById(R.id.hint_image_view);
                        hintImage.setImageDrawable(ContextCompat.getDrawable(Game.this, R.drawable.ic_hint_active));
                        puckLayout.setBackground(puckTransparentStarDrawable);
                    }
                });

                refreshLayout.setVisibility(View.INVISIBLE);
                hintLayout.setEnabled(false);
                hintStart = true;

                // With hintStart already set, toRefresh always resets the puck even when it sits
                // at its start cell, so every sequence begins from the same place.
                toRefresh();

                SharedPreferences sharedPreferences = getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE);
                // The reduced count is saved at once, so a hint is spent even if the sequence is
                // left unfinished.
                sharedPreferences.edit().putLong("HINT_ITEMS_LONG", hintRemainCounter).apply();
            } else {

                noRemainHintAction();

            }
        } else {
            hintStart = false;
            hintLayout.setEnabled(true);
            refreshLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Takes the first remaining step and runs it: 101 moves left, 102 right, 103 up and 104 down.
     * A list such as [102, 104] slides right, then down when the first slide's animation ends. Any
     * other code is removed without a move. An empty list ends the sequence and restores the hint
     * icon and puck background.
     */
    private void hintAction() {

        int hintListSize = volatileHintList.size();
        Log.i("hintaction2", "size " + hintListSize);

        if (hintListSize > 0) {
            int hint = volatileHintList.remove(0);
            switch (hint) {
                case 101:
                    Log.i("hintaction2", "hint toLeft");
                    toLeft();
                    break;
                case 102:
                    Log.i("hintaction2", "hint toRight");
                    toRight();
                    break;
                case 103:
                    Log.i("hintaction2", "hint toUp");
                    toUp();
                    break;
                case 104:
                    Log.i("hintaction2", "hint toDown");
                    toDown();
                    break;
            }
        } else {
            hintStart = false;
            hintImage.setImageDrawable(ContextCompat.getDrawable(Game.this, R.drawable.ic_hint));
            puckLayout.setBackground(ContextCompat.getDrawable(Game.this, R.drawable.puck_transparent));
        }

    }

    /**
     * Opens a title-less dialog offering to buy hints, watch a rewarded ad or close; each button
     * plays the click sound and dismisses the dialog after its action.
     */
    private void noRemainHintAction() {

        View noRemainHintView = LayoutInflater.from(Game.this).inflate(R.layout.no_remain_layout, null);
        final Dialog noRemainHintDialog = new Dialog(Game.this);
        noRemainHintDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        noRemainHintDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        noRemainHintDialog.setContentView(noRemainHintView);
        noRemainHintDialog.show();
        if (sounds) soundPool.play(buttonId, 1, 1, 1, 0, 1F);
        Button buyHintButton = noRemainHintView.findViewById(R.id.game_buy_hint_button);
        buyHintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sounds) soundPool.play(buttonId, 1, 1, 1, 0, 1F);
                buyHintAction();
                noRemainHintDialog.dismiss();

            }
        });
        Button rewardAdButton = noRemainHintView.findViewById(R.id.game_reward_ad_button);
        rewardAdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sounds) soundPool.play(buttonId, 1, 1, 1, 0, 1F);
                rewardHintAction();
                noRemainHintDialog.dismiss();
            }
        });

        LinearLayout closeLayout = noRemainHintView.findViewById(R.id.close_hint_layout);
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sounds) soundPool.play(buttonId, 1, 1, 1, 0, 1F);
                noRemainHintDialog.dismiss();
            }
        });

    }

    /**
     * Ends the level. The counter is raised first, so every check below sees the next level's
     * number.
     */
    private void goalAction() {

        levelUp = true;
        mainApplication.level++;
        swipeLayout1.clearAnimation();
        swipeLayout1.setVisibility(View.GONE);
        swipeLayout2.clearAnimation();
        swipeLayout2.setVisibility(View.GONE);
        swipeLayout3.clearAnimation();
        swipeLayout3.setVisibility(View.GONE);

        SharedPreferences sharedPreferences = getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE);
        int reachedLevel = sharedPreferences.getInt("REACHED_LEVEL", 1);
        // Progress only moves forward: with 5 reached and level 5 solved the counter becomes 6 and
        // 5 < 7 stores 6, while replaying level 2 with 10 reached gives 10 < 4, which stores
        // nothing.
        if (reachedLevel < mainApplication.level + 1) {
            sharedPreferences.edit().putInt("REACHED_LEVEL", mainApplication.level).apply();
        }
        menuLayout.startAnimation(menuSlideDownAnim);
        textLayout.startAnimation(textSlideUpAnim);
        // Menu buttons stop accepting clicks until setGrids enables them for the next board.
        hintLayout.setClickable(false);
        gotoHome.setClickable(false);
        refreshLayout.setClickable(false);
        settingsLayout.setClickable(false);
        // The puck shrinks to nothing over one second; clearGrids restores its scale later.
        puckLayout.animate().scaleX(0).scaleY(0).setDuration(1000).start();

        if (sounds) soundPool.play(successId, 0.4F, 0.4F, 1, 0, 1F);

        // Past MAX_LEVEL there is no table to load, so the all-complete screen replaces the next
        // button.
        if (mainApplication.level > MAX_LEVEL)
            allCompleteAction();
        else {
            nextButton.setVisibility(View.VISIBLE);
            nextButton.startAnimation(nextSlideUpAnim);
            // The tap flag is set before goToNextLevel so onResume can repeat the rebuild if
            // needed.
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nextButtonClicked = true;
                    if (sounds)
                        soundPool.play(buttonId, 1, 1, 1, 0, 1F);
                    goToNextLevel();
                    nextButton.setVisibility(View.GONE);
                    nextButton.clearAnimation();
                }
            });
        }

    }

    /**
     * Rebuilds the board for the already raised level, and only after a solve. The old puck view
     * is first put back at the solved level's start position, so it no longer sits where the puck
     * ended.
     */
    public void goToNextLevel() {

        if (levelUp) {
            // The puck start is encoded like star cells, row * 10 + column.
            int puckRow = table.puck / 10;
            int puckColumn = table.puck % 10;

            puckLayout.animate().setDuration(0).x(oneMove * puckColumn).y(oneMove * puckRow);
            clearGrids();
            setGrids();
        }

    }

    /**
     * Shows the final toast and confetti, stores ALL_COMPLETE and offers a button back to the main
     * screen.
     */
    private void allCompleteAction() {

        utils.customToast(getString(R.string.all_complete));
        // One emitter per top corner, each with up to 80 paper pieces living 10000 ms and 8
        // released per second; the angles 180 and 0 send them toward the middle.
        ParticleSystem particleSystem1 = new ParticleSystem(Game.this, 80, R.drawable.paper1, 10000);
        particleSystem1.setSpeedModuleAndAngleRange(0.01f, 0.3f, 180, 180)
                .setRotationSpeed(144)
                .setAcceleration(0.00005f, 90)
                .emit(findViewById(R.id.right_top), 8);

        ParticleSystem particleSystem2 = new ParticleSystem(Game.this, 80, R.drawable.paper2, 10000);
        particleSystem2.setSpeedModuleAndAngleRange(0.01f, 0.3f, 0, 0)
                .setRotationSpeed(144)
                .setAcceleration(0.00005f, 90)
                .emit(findViewById(R.id.left_top), 8);

        SharedPreferences sharedPreferences = getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE);
        // Stored so other screens can read that every level has been solved.
        sharedPreferences.edit().putBoolean("ALL_COMPLETE", true).apply();
        allComplete.setVisibility(View.VISIBLE);
        allComplete.startAnimation(nextSlideUpAnim);

        allComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sounds) soundPool.play(buttonId, 1, 1, 1, 0, 1F);
                Intent intent = new Intent(Game.this, MainActivity.class);
                intent.putExtra("FROM_GAME", true);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_up, 0);
            }
        });

    }

    /**
     * Shared listener for every puck move, refresh snap and final portal step. Its end callback is
     * the turn point of play: it either snaps the puck home after a refresh or chains the next leg
     * queued by the finished slide, then runs hint steps, tutorial arrows and the block sound.
     */
    private AnimatorListenerAdapter puckAnimListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {

            // From here until the end callback every move method returns without doing anything.
            animStart = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {

            animStart = false;
            // next is cleared first so it only reflects a chain started in this call.
            next = false;
            // The refresh button is hidden at the start cell and shown elsewhere, except during
            // hints and on level 1.
            if (initialPuckX == puckX && initialPuckY == puckY)
                refreshLayout.setVisibility(View.INVISIBLE);
            else if (!hintStart && mainApplication.level != 1)
                refreshLayout.setVisibility(View.VISIBLE);


            // The snap animation keeps this listener on the view's animator, so when it ends this
            // method runs again with startRefresh false; in hint mode that second pass is where
            // hintAction takes the first step.
            if (startRefresh) {
                puckLayout.clearAnimation();
                // These locals shadow the puckX and puckY fields; they only compute the start
                // position in pixels.
                int puckY = table.puck / 10;
                int puckX = table.puck % 10;
                int x = puckX * oneMove;
                int y = puckY * oneMove;
                puckLayout.animate().setDuration(0).x(x).y(y);
                startRefresh = false;
            } else {

                // At most one queued leg runs per end, checked in the order up, down, left, right,
                // portal, net.
                if (nextUp) {

                    // The move methods post their work with runOnUiThread, which runs it at once
                    // on the UI thread, so the turned slide is planned and started before
                    // curveStart is cleared again.
                    if (!hintStart){
                        if (sounds) soundPool.play(curveId, 0.3F, 0.5F, 1, 0, 1F);
                        curveStart = true;
                    }
                    toUp();
                    curveStart = false;
                    // Marks this end as chained so the hint step and the block sound wait for the
                    // new leg's end.
                    next = true;
                    nextUp = false;
                } else if (nextDown) {

                    if (!hintStart){
                        if (sounds) soundPool.play(curveId, 0.3F, 0.5F, 1, 0, 1F);
                        curveStart = true;
                    }

                    toDown();
                    curveStart = false;
                    next = true;

                    nextDown = false;
                } else if (nextLeft) {
                    if (!hintStart){
                        if (sounds) soundPool.play(curveId, 0.3F, 0.5F, 1, 0, 1F);
                        curveStart = true;
                    }
                    toLeft();
                    curveStart = false;
                    next = true;
                    nextLeft = false;
                } else if (nextRight) {
                    if (!hintStart){
                        if (sounds) soundPool.play(curveId, 0.3F, 0.5F, 1, 0, 1F);
                        curveStart = true;
                    }
                    toRight();
                    curveStart = false;
                    next = true;
                    nextRight = false;
                } else if (nextPortal) {
                    if (!hintStart)
                        if (sounds) soundPool.play(portalId, 0.3F, 0.3F, 1, 0, 1F);

                    toPortal();
                    next = true;
                    nextPortal = false;
                } else if (nextNet) {

                    if (starNumber <= 0) {
                        goalAction();
                        next = true;
                    } else {
                        if (starNumber == 1)
                            utils.customToast(getString(R.string.rescue_astronaut));
                        else
                            utils.customToast(getString(R.string.rescue_astronauts));
                        toRefresh();
                    }
                    nextNet = false;
                }

                Log.i("hintStart", "hintStart " + hintStart + " next " + next);

                // Each finished, unchained leg in hint mode starts the next hint step.
                if (hintStart && !next) hintAction();

                // Tutorial arrows on levels 1 and 2 follow the puck: at the listed cells the arrow
                // points down or up, and elsewhere the left-to-right arrow returns.
                if ((mainApplication.level == 1 || mainApplication.level == 2) && nextButton != null && !levelUp && zoomInStartEnd){

                    if (mainApplication.level == 1){
                        if (puckX == 7 && puckY == 0){
                            swipeLayout1.clearAnimation();
                            swipeLayout1.setVisibility(View.GONE);
                            swipeLayout2.clearAnimation();
                            swipeLayout2.setVisibility(View.GONE);
                            swipeLayout3.clearAnimation();
                            swipeLayout3.setVisibility(View.VISIBLE);
                            Animation swipeUpToDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_to_down);
                            swipeLayout3.startAnimation(swipeUpToDown);
                        }else if (puckX == 7 && puckY == 9){
                            swipeLayout1.clearAnimation();
                            swipeLayout1.setVisibility(View.GONE);
                            swipeLayout2.setVisibility(View.VISIBLE);
                            Animation swipeDownToUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.down_to_up);
                            swipeLayout2.startAnimation(swipeDownToUp);
                            swipeLayout3.clearAnimation();
                            swipeLayout3.setVisibility(View.GONE);
                        }else{
                            swipeLayout1.clearAnimation();
                            swipeLayout1.setVisibility(View.VISIBLE);
                            swipeLayout2.clearAnimation();
                            swipeLayout2.setVisibility(View.GONE);
                            swipeLayout3.clearAnimation();
                            swipeLayout3.setVisibility(View.GONE);
                            Animation swipeToRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_to_right);
                            swipeLayout1.startAnimation(swipeToRight);
                        }
                    }

                    if (mainApplication.level == 2){
                        if (puckX == 7 && puckY == 5 || puckX == 6 && puckY == 9){
                            swipeLayout1.clearAnimation();
                            swipeLayout1.setVisibility(View.GONE);
                            swipeLayout2.clearAnimation();
                            swipeLayout2.setVisibility(View.VISIBLE);
                            Animation swipeDownToUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.down_to_up);
                            swipeLayout2.startAnimation(swipeDownToUp);
                            swipeLayout3.clearAnimation();
                            swipeLayout3.setVisibility(View.GONE);
                        }else if (puckX == 7 && puckY == 0 || puckX == 7 && puckY == 2){
                            swipeLayout1.clearAnimation();
                            swipeLayout1.setVisibility(View.GONE);
                            swipeLayout2.clearAnimation();
                            swipeLayout2.setVisibility(View.GONE);
                            swipeLayout3.clearAnimation();
                            swipeLayout3.setVisibility(View.VISIBLE);
                            Animation swipeUpToDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_to_down);
                            swipeLayout3.startAnimation(swipeUpToDown);
                        }else{
                            swipeLayout1.setVisibility(View.VISIBLE);
                            swipeLayout2.clearAnimation();
                            swipeLayout2.setVisibility(View.GONE);
                            swipeLayout3.clearAnimation();
                            swipeLayout3.setVisibility(View.GONE);
                            Animation swipeToRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_to_right);
                            swipeLayout1.startAnimation(swipeToRight);
                        }
                    }

                }

                // From level 3 on no tutorial arrow is shown.
                if (mainApplication.level > 2){
                    swipeLayout1.clearAnimation();
                    swipeLayout1.setVisibility(View.GONE);
                    swipeLayout2.clearAnimation();
                    swipeLayout2.setVisibility(View.GONE);
                    swipeLayout3.clearAnimation();
                    swipeLayout3.setVisibility(View.GONE);
                }
            }

            Log.i("animListener", "startPortal1 " + startPortal);

            // The block sound plays once when a slide of at least one cell ends with no chained
            // leg, no portal jump, no hint and no solve.
            if (!levelUp && ! hintStart && fourWayMove && !next && !startPortal && !portalAnimOnGoing) {
                if (sounds) soundPool.play(blockId, 1, 1, 1, 0, 1F);
                fourWayMove = false;
            }
            Log.i("animListener", "startPortal2 " + startPortal);
            // Cleared so the flag never outlives the callback that called toPortal.
            if (startPortal) {
                startPortal = false;
            }

            if (portalAnimOnGoing) portalAnimOnGoing = false;

        }

    };

    /**
     * Sends the puck back to its start over 300 ms and restores the stars, the star count and the
     * queued-leg flags. Without a hint it does nothing while the puck already sits at its start.
     */
    private void toRefresh() {

        if (hintStart || initialPuckX != puckX || initialPuckY != puckY) {

            tempStarList.clear();
            tempStarList.addAll(table.starList);
            puckLayout.clearAnimation();
            startRefresh = true;
            // These locals shadow the fields; the fields themselves are reset through this below.
            int puckY = table.puck / 10;
            int puckX = table.puck % 10;
            int x = puckX * oneMove;
            int y = puckY * oneMove;
            if (!hintStart){
                if (sounds) soundPool.play(refreshId, 0.2F, 0.2F, 1, 0, 1F);
            }

            // The end of this animation reaches puckAnimListener with startRefresh set, which
            // snaps the puck exactly onto its start.
            puckLayout.animate().setDuration(300).setListener(puckAnimListener).x(x).y(y);
            RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(15000);
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setInterpolator(new LinearInterpolator());


            // Every star view of the level returns to full size and spins again, whether it was
            // caught or not.
            for (LinearLayout starCell : starCellList) {
                starCell.clearAnimation();
                starCell.animate().scaleX(1).scaleY(1).setDuration(0).start();
                starCell.startAnimation(rotate);
            }

            // Layer-3 star backgrounds are repainted from the refilled list.
            for (int starLocation : tempStarList) {

                int layoutStarY = starLocation / 10;
                int layoutStarX = starLocation % 10;

                String cell33Star = "grid_3_cell_" + layoutStarY + layoutStarX;
                LinearLayout layoutStar = findViewById(getResources().getIdentifier(
                        cell33Star, "id", getPackageName()));
                layoutStar.setBackground(starDrawable);

            }

            // The field coordinates jump to the start right away, while the animation is still
            // running.
            this.puckX = initialPuckX;
            this.puckY = initialPuckY;

            this.nextUp = false;
            this.nextDown = false;
            this.nextLeft = false;
            this.nextRight = false;
            this.nextPortal = false;
            this.nextNet = false;

            starNumber = tempStarList.size();
            starText.setText(String.valueOf(starNumber));
        }

    }

    /**
     * Jumps the puck from the portal it just entered to the other PORTAL cell. The last match in
     * row-major order other than the current cell is used, so the level is expected to hold
     * exactly two portals.
     */
    private void toPortal() {

        // Ignored while a move animation runs. startPortal keeps the calling callback from playing
        // the block sound.
        if (!animStart) {
            startPortal = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int pX = 0;
                    int pY = 0;
                    // the other portal cell is the jump target
                    for (int j = 0; j < 10; j++) {
                        for (int i = 0; i < 10; i++) {
                            if ((j != puckY || i != puckX) && table.tableArray[j][i] == Table.PORTAL) {
                                pX = i;
                                pY = j;
                            }
                        }
                    }

                    // Offsets are relative to the entry portal: entering at column 2, row 3 with
                    // the other portal at column 7, row 8 moves 5 cells each way, 480 px at 96 px
                    // per cell.
                    float deltaX = oneMove * (pX - puckX);
                    float deltaY = oneMove * (pY - puckY);

                    // Three steps chained through listeners: shrink for 350 ms, jump by the offset
                    // in zero time, then grow for 350 ms. The first two listeners replace
                    // puckAnimListener on the view's animator and the last step sets it back, so
                    // only the grow ends in the shared handler.
                    puckLayout.animate().scaleX(0).scaleY(0).setDuration(350).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {

                            puckLayout.animate().setDuration(0).setInterpolator(new LinearInterpolator())
                                    .setListener(new AnimatorListenerAdapter() {

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            // Flagged so the end of the grow step does not play
                                            // the block sound.
                                            portalAnimOnGoing = true;
                                            puckLayout.animate().scaleX(1).scaleY(1).setDuration(350).setListener(puckAnimListener)
                                                    .start();
                                        }
                                    }).setStartDelay(0).xBy(deltaX).yBy(deltaY);


                        }
                    }).start();

                    // The target cell is assigned right away, while the animations are still
                    // queued.
                    puckX = pX;
                    puckY = pY;
                }
            });
        }
    }

    /**
     * Slides the puck right until a tile stops it. Ice (EMPTY), HORIZONTAL_STATIC and 212 tiles let
     * it pass. A curve, portal or net is entered and ends the slide with the matching next* flag set.
     * Any other tile, and the board edge, stops the puck on the cell before it.
     */
    public void toRight() {

        // Ignored while a move animation runs, so one swipe cannot interrupt another.
        if (!animStart) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int tempX = 0;
                    int hintDelay = 0;
                    boolean curveFinishPoint = false;
                    // Only columns right of the puck are examined, nearest first, and tempX counts
                    // cells the puck enters; a blocking tile is not counted, so the puck stops in
                    // front of it.
                    for (int i = 0; i < 10; i++) {

                        if (i > puckX) {
                            Log.i("starAction", "i " + i);
                            switch (table.tableArray[puckY][i]) {
                                case Table.EMPTY: // ice
                                    Log.i("starAction", "TableHelper.ICE");
                                    tempX++;
                                    break;
                                case Table.RIGHT_TOP:
                                    tempX++;
                                    nextDown = true;
                                    curveFinishPoint = true;
                                    break;
                                case Table.HORIZONTAL_STATIC:
                                case 212:
                                    tempX++;
                                    break;
                                case Table.RIGHT_BOTTOM:
                                    tempX++;
                                    nextUp = true;
                                    curveFinishPoint = true;
                                    break;
                                case Table.PORTAL:
                                    tempX++;
                                    nextPortal = true;
                                    curveFinishPoint = true;
                                    break;
                                case Table.NET:
                                    tempX++;
                                    nextNet = true;
                                    curveFinishPoint = true;
                                    break;
                                default:
                                    curveFinishPoint = true;
                                    break;

                            }
                            if (curveFinishPoint) break;
                        }

                        // A puck standing on a vertical tile cannot slide sideways. The loop
                        // exits in its first pass with tempX still 0.
                        if (table.tableArray[puckY][puckX] == Table.VERTICAL_STATIC) break;
                    }

                    // Stars are collected from the old puckX before it is advanced, over exactly
                    // the tempX cells entered.
                    starActionRight(tempX);

                    // Three cells at 96 px each give a 288 px shift.
                    float deltaX = tempX * oneMove;
                    // During hints each step waits 300 ms before it starts.
                    if (hintStart) hintDelay = 300;
                    if (!curveStart && tempX > 0){
                        if (!hintStart && !startRefresh){
                        }
                    }

                    // The animation lasts duration per cell, 480 ms for 4 cells at speed 3. A
                    // blocked move gives tempX 0, a zero-length animation that still reaches
                    // puckAnimListener.
                    puckLayout.animate().setDuration(duration * tempX)
                            .setInterpolator(new LinearInterpolator()).setListener(puckAnimListener).setStartDelay(hintDelay).xBy(deltaX);
                    if (tempX > 0) fourWayMove = true;

                    // The field jumps to the destination right away, while the animation is still
                    // running.
                    puckX += tempX;

                }
            });
        }

    }

    /**
     * Collects the stars on the tX cells right of the puck. Every star found is removed from
     * tempStarList and counted off starNumber. All of them shrink away when the puck reaches the
     * last one found, whose distance times the per-cell duration sets when the catch effect fires.
     */
    private void starActionRight(int tX) {

        Log.i("starAction", "starAction start");
        boolean starAction = false;
        LinearLayout grid3CellLayout = null;
        final ArrayList<LinearLayout> passedStarCells = new ArrayList<>();
        int starDelay = 0;
        int tempMoveCount = 0;
        // Examines columns puckX + 1 to puckX + tX in that order, so the last star found is the
        // farthest. Moving 3 cells from column 2 checks columns 3, 4 and 5.
        for (int i = puckX + 1; i < puckX + tX + 1; i++) {
            int starLoc;
            int starLocY;
            int starLocX;
            for (Iterator<Integer> itr = tempStarList.iterator(); itr.hasNext(); ) {
                starLoc = itr.next();
                starLocY = starLoc / 10;
                starLocX = starLoc % 10;

                if (starLocX == i && starLocY == puckY) {
                    Log.i("starAction", "if (x == i && y == j)");
                    String cell3 = "grid_3_cell_" + starLocY + starLocX;
                    // Each earlier find moves to passedStarCells, leaving the farthest catch in
                    // grid3CellLayout for the flash effect.
                    if (grid3CellLayout != null) passedStarCells.add(grid3CellLayout);
                    grid3CellLayout = findViewById(getResources().getIdentifier(
                            cell3, "id", getPackageName()));

                    starNumber--;
                    starText.setText(String.valueOf(starNumber));
                    // Keeps the distance of the farthest star for the timer delay.
                    tempMoveCount = i - puckX;

                    // Removal goes through the iterator, so the list can be changed while it is
                    // being walked.
                    itr.remove();
                    starAction = true;
                }
            }
        }
        Log.i("starAction", "tempMoveCount " + tempMoveCount);

        if (starAction) {
            final LinearLayout finalGrid3CellLayout = grid3CellLayout;
            TimerTask starTimerTask = new TimerTask() {

                @Override
                public void run() {
                    Game.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("starAction", "run");
                            Log.i("starAction", "finalStarLayout " + finalGrid3CellLayout);

                            for (LinearLayout passedStarCell : passedStarCells) {
                                passedStarCell.animate().scaleX(0f).scaleY(0f).setDuration(100).start();
                            }
                            if (finalGrid3CellLayout != null) {
                                finalGrid3CellLayout.animate().scaleX(0f).scaleY(0f).setDuration(100).setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        if (!hintStart){
                                            catchStarAnim = true;
                                            puckLayout.setBackground(puckTransparentStarDrawable);
                                        }
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        if (!hintStart){
                                            catchStarAnim = false;
                                            puckLayout.setBackground(puckTransparentDrawable);
                                        }
                                    }

                                }).start();
                            }
                            if (sounds && !hintStart) soundPool.play(starId, 0.2F, 0.2F, 1, 0, 1F);
                        }
                    });
                }
            };

            // Each catch gets its own one-shot timer whose thread hands the effect to the UI
            // thread.
            Timer starTimer = new Timer();
            if (hintStart) starDelay = 300;
            // The effect fires when the puck reaches the farthest star: 3 cells at 120 ms is 360
            // ms, plus 300 ms in hint mode to match the move's start delay.
            starTimer.schedule(starTimerTask, tempMoveCount * duration + starDelay);

        }
    }

    /**
     * Left-hand counterpart of starActionRight: examines columns puckX - 1 down to puckX - tX, so
     * the last star found is again the farthest, and its distance sets the delay of the shrink and
     * flash.
     */
    private void starActionLeft(int tX) {

        Log.i("starAction", "starAction start");
        boolean starAction = false;
        LinearLayout grid3CellLayout = null;
        final ArrayList<LinearLayout> passedStarCells = new ArrayList<>();
        int starDelay = 0;
        int tempMoveCount = 0;
        // Moving 2 cells from column 5 checks columns 4 and 3.
        for (int i = puckX - 1; i > puckX - tX - 1; i--) {
            int starLoc;
            int starLocY;
            int starLocX;
            for (Iterator<Integer> itr = tempStarList.iterator(); itr.hasNext(); ) {
                starLoc = itr.next();
                starLocY = starLoc / 10;
                starLocX = starLoc % 10;

                if (starLocX == i && starLocY == puckY) {
                    Log.i("starAction", "if (x == i && y == j)");
                    String cell3 = "grid_3_cell_" + starLocY + starLocX;
                    if (grid3CellLayout != null) passedStarCells.add(grid3CellLayout);
                    grid3CellLayout = findViewById(getResources().getIdentifier(
                            cell3, "id", getPackageName()));

                    // Distance is counted leftward, puckX minus the star's column.
                    tempMoveCount = puckX - i;
                    starNumber--;
                    starText.setText(String.valueOf(starNumber));
                    itr.remove();
                    starAction = true;

                }
            }
        }

        if (starAction) {
            final LinearLayout finalGrid3CellLayout = grid3CellLayout;
            TimerTask starTimerTask = new TimerTask() {

                @Override
                public void run() {
                    Game.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("starAction", "run");

                            for (LinearLayout passedStarCell : passedStarCells) {
                                passedStarCell.animate().scaleX(0f).scaleY(0f).setDuration(100).start();
                            }
                            if (finalGrid3CellLayout != null) {
                                finalGrid3CellLayout.animate().scaleX(0f).scaleY(0f).setDuration(100).setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        if (!hintStart){
                                            catchStarAnim = true;
                                            puckLayout.setBackground(puckTransparentStarDrawable);
                                        }
                                     }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        if (!hintStart){
                                            catchStarAnim = false;
                                            puckLayout.setBackground(puckTransparentDrawable);
                                        }
                                   }
                                }).start();
                            }
                            if (sounds && !hintStart) soundPool.play(starId, 0.2F, 0.2F, 1, 0, 1F);
                        }
                    });
                }
            };

            Timer starTimer = new Timer();
            if (hintStart) starDelay = 300;
            starTimer.schedule(starTimerTask, tempMoveCount * duration + starDelay);

        }
    }

    /**
     * Upward counterpart of starActionRight over the puck's column. The range runs from the puck's
     * own row up to puckY - tY, so a star on the starting cell counts too, with distance 0.
     */
    private void starActionUp(int tY) {

        Log.i("starAction", "starAction start");
        boolean starAction = false;
        LinearLayout grid3CellLayout = null;
        final ArrayList<LinearLayout> passedStarCells = new ArrayList<>();
        int starDelay = 0;
        int tempMoveCount = 0;
        // Moving 2 cells from row 6 checks rows 6, 5 and 4.
        for (int j = puckY; j > puckY - tY - 1; j--) {
            int starLoc;
            int starLocY;
            int starLocX;
            for (Iterator<Integer> itr = tempStarList.iterator(); itr.hasNext(); ) {
                starLoc = itr.next();
                starLocY = starLoc / 10;
                starLocX = starLoc % 10;

                if (starLocX == puckX && starLocY == j) {
                    Log.i("starAction", "if (x == i && y == j)");
                    String cell3 = "grid_3_cell_" + starLocY + starLocX;
                    if (grid3CellLayout != null) passedStarCells.add(grid3CellLayout);
                    grid3CellLayout = findViewById(getResources().getIdentifier(
                            cell3, "id", getPackageName()));

                    starNumber--;
                    starText.setText(String.valueOf(starNumber));
                    // Distance is counted upward, puckY minus the star's row.
                    tempMoveCount = puckY - j;
                    itr.remove();
                    starAction = true;

                }
            }
        }

        if (starAction) {
            final LinearLayout finalGrid3CellLayout = grid3CellLayout;
            TimerTask starTimerTask = new TimerTask() {

                @Override
                public void run() {
                    Game.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("starAction", "run");

                            for (LinearLayout passedStarCell : passedStarCells) {
                                passedStarCell.animate().scaleX(0f).scaleY(0f).setDuration(100).start();
                            }
                            if (finalGrid3CellLayout != null) {
                                finalGrid3CellLayout.animate().scaleX(0f).scaleY(0f).setDuration(100).setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        if (!hintStart){
                                            catchStarAnim = true;
                                            puckLayout.setBackground(puckTransparentStarDrawable);
                                        }
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        if (!hintStart){
                                            catchStarAnim = false;
                                            puckLayout.setBackground(puckTransparentDrawable);
                                        }
                                    }

                                   }).start();

                            }
                            if (sounds && !hintStart) soundPool.play(starId, 0.2F, 0.2F, 1, 0, 1F);
                        }
                    });
                }
            };

            Timer starTimer = new Timer();
            if (hintStart) starDelay = 300;
            starTimer.schedule(starTimerTask, tempMoveCount * duration + starDelay);

        }
    }

    /**
     * Downward counterpart of starActionUp over the puck's column, from the puck's own row down to
     * puckY + tY.
     */
    private void starActionDown(int tY) {

        Log.i("starAction", "starAction start");
        boolean starAction = false;
        LinearLayout grid3CellLayout = null;
        final ArrayList<LinearLayout> passedStarCells = new ArrayList<>();
        int starDelay = 0;
        int tempMoveCount = 0;
        // Moving 2 cells from row 6 checks rows 6, 7 and 8.
        for (int j = puckY; j < puckY + tY + 1; j++) {
            int starLoc;
            int starLocY;
            int starLocX;
            for (Iterator<Integer> itr = tempStarList.iterator(); itr.hasNext(); ) {
                starLoc = itr.next();
                starLocY = starLoc / 10;
                starLocX = starLoc % 10;

                if (starLocX == puckX && starLocY == j) {
                    Log.i("starAction", "if (x == i && y == j)");
                    String cell3 = "grid_3_cell_" + starLocY + starLocX;
                    if (grid3CellLayout != null) passedStarCells.add(grid3CellLayout);
                    grid3CellLayout = findViewById(getResources().getIdentifier(
                            cell3, "id", getPackageName()));

                    starNumber--;
                    starText.setText(String.valueOf(starNumber));
                    // Distance is counted downward, the star's row minus puckY.
                    tempMoveCount = j - puckY;
                    itr.remove();
                    starAction = true;

                }
            }
        }

        if (starAction) {
            final LinearLayout finalGrid3CellLayout = grid3CellLayout;
            TimerTask starTimerTask = new TimerTask() {

                @Override
                public void run() {
                    Game.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("starAction", "run");

                            for (LinearLayout passedStarCell : passedStarCells) {
                                passedStarCell.animate().scaleX(0f).scaleY(0f).setDuration(100).start();
                            }
                            if (finalGrid3CellLayout != null) {
                                finalGrid3CellLayout.animate().scaleX(0f).scaleY(0f).setDuration(100).setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        if (!hintStart){
                                            catchStarAnim = true;
                                            puckLayout.setBackground(puckTransparentStarDrawable);
                                        }
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        if (!hintStart){
                                            catchStarAnim = false;
                                            puckLayout.setBackground(puckTransparentDrawable);
                                        }
                                    }

                                    }).start();

                            }
                            if (sounds && !hintStart) soundPool.play(starId, 0.2F, 0.2F, 1, 0, 1F);
                        }
                    });
                }
            };

            Timer starTimer = new Timer();
            if (hintStart) starDelay = 300;
            starTimer.schedule(starTimerTask, tempMoveCount * duration + starDelay);

        }
    }

    /**
     * Mirror of toRight for the left direction: entering LEFT_TOP sends the puck down, entering
     * LEFT_BOTTOM sends it up.
     */
    public void toLeft() {

        // Ignored while a move animation runs.
        if (!animStart) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int tempX = 0;
                    int hintDelay = 0;
                    boolean curveFinishPoint = false;

                    // Columns are walked from the right edge, so the first one left of the puck is
                    // the nearest; columns at or right of the puck are skipped.
                    for (int i = 9; i >= 0; i--) {

                        if (i < puckX) {
                            switch (table.tableArray[puckY][i]) {
                                case Table.EMPTY: // ice
                                    tempX++;
                                    break;
                                case Table.LEFT_TOP:
                                    tempX++;
                                    nextDown = true;
                                    curveFinishPoint = true;
                                    break;
                                case Table.LEFT_BOTTOM:
                                    tempX++;
                                    nextUp = true;
                                    curveFinishPoint = true;
                                    break;
                                case Table.HORIZONTAL_STATIC:
                                case 212:
                                    tempX++;
                                    break;
                                case Table.PORTAL:
                                    tempX++;
                                    nextPortal = true;
                                    curveFinishPoint = true;
                                    break;
                                case Table.NET:
                                    tempX++;
                                    nextNet = true;
                                    curveFinishPoint = true;
                                    break;
                                default:
                                    curveFinishPoint = true;
                                    break;
                            }
                            if (curveFinishPoint) break;
                        }

                        // Standing on a vertical tile blocks leftward slides in the same way
                        // as in toRight.
                        if (table.tableArray[puckY][puckX] == Table.VERTICAL_STATIC) break;
                    }
                    // Stars are collected before puckX changes.
                    starActionLeft(tempX);

                    if (hintStart) hintDelay = 300;
                    if (!curveStart && tempX > 0){
                        if (!hintStart && !startRefresh){
                        }
                    }

                    // The shift is negative because the puck travels toward column 0.
                    float deltaX = -(tempX * oneMove);
                    puckLayout.animate().setDuration(duration * tempX)
                            .setInterpolator(new LinearInterpolator()).setListener(puckAnimListener).setStartDelay(hintDelay).xBy(deltaX);
                    if (tempX > 0) fourWayMove = true;

                    // Updated at once; the animation catches up over duration * tempX ms.
                    puckX -= tempX;
                }
            });
        }
    }

    /**
     * Upward counterpart: EMPTY, VERTICAL_STATIC and 212 let the puck pass, entering LEFT_TOP turns
     * it right and entering RIGHT_TOP turns it left.
     */
    public void toUp() {
        // Ignored while a move animation runs.
        if (!animStart) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    int tempY = 0;
                    int hintDelay = 0;
                    boolean curveFinishPoint = false;

                    // Rows are walked from the bottom, so the puck's own row is met before any row
                    // above it. A horizontal tile under the puck therefore ends the loop
                    // with no move.
                    for (int j = 9; j >= 0; j--) {

                        // Only rows above the puck are examined, nearest first.
                        if (j < puckY) {
                            switch (table.tableArray[j][puckX]) {
                                case Table.EMPTY:
                                case Table.VERTICAL_STATIC:
                                case 212:
                                    tempY++;
                                    break;
                                case Table.LEFT_TOP:
                                    tempY++;
                                    nextRight = true;
                                    curveFinishPoint = true;
                                    break;
                                case Table.RIGHT_TOP:
                                    tempY++;
                                    nextLeft = true;
                                    curveFinishPoint = true;
                                    break;
                                case Table.PORTAL:
                                    tempY++;
                                    nextPortal = true;
                                    curveFinishPoint = true;
                                    break;
                                case Table.NET:
                                    tempY++;
                                    nextNet = true;
                                    curveFinishPoint = true;
                                    break;
                                default:
                                    curveFinishPoint = true;
                                    break;

                            }
                            if (curveFinishPoint) break;
                        } else if (j == puckY && table.tableArray[j][puckX] == Table.HORIZONTAL_STATIC)
                            break;
                    }

                    // Stars are collected before puckY changes, from the puck's row upward.
                    starActionUp(tempY);

                    if (hintStart) hintDelay = 300;
                    if (!curveStart && tempY > 0){
                        if (!hintStart && !startRefresh){
                        }
                    }

                    // Negative because screen y shrinks toward row 0: 2 cells at 96 px is -192 px.
                    float deltaY = -(tempY * oneMove);
                    puckLayout.animate().setDuration(duration * tempY)
                            .setInterpolator(new LinearInterpolator()).setListener(puckAnimListener).setStartDelay(hintDelay).yBy(deltaY);
                    if (tempY > 0) fourWayMove = true;

                    // Updated at once; the animation catches up over duration * tempY ms.
                    puckY -= tempY;

                }
            });
        }
    }

    /**
     * Downward counterpart: entering LEFT_BOTTOM turns the puck right and entering RIGHT_BOTTOM
     * turns it left.
     */
    public void toDown() {

        // Ignored while a move animation runs.
        if (!animStart) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int tempY = 0;
                    int hintDelay = 0;
                    boolean curveFinishPoint = false;

                    // Rows are walked from the top, so the puck's own row is checked before any
                    // row below it. A horizontal tile under the puck prevents the move.
                    for (int j = 0; j < 10; j++) {

                        // Only rows below the puck are examined, nearest first.
                        if (j > puckY) {
                            switch (table.tableArray[j][puckX]) {
                                case Table.EMPTY:
                                case Table.VERTICAL_STATIC:
                                case 212:
                                    tempY++;
                                    break;
                                case Table.LEFT_BOTTOM:
                                    tempY++;
                                    nextRight = true;
                                    curveFinishPoint = true;
                                    break;
                                case Table.RIGHT_BOTTOM:
                                    tempY++;
                                    nextLeft = true;
                                    curveFinishPoint = true;
                                    break;
                                case Table.PORTAL:
                                    tempY++;
                                    nextPortal = true;
                                    curveFinishPoint = true;
                                    break;
                                case Table.NET:
                                    tempY++;
                                    nextNet = true;
                                    curveFinishPoint = true;
                                    break;
                                default:
                                    curveFinishPoint = true;
                                    break;
                            }
                            if (curveFinishPoint) break;
                        } else if (j == puckY && table.tableArray[j][puckX] == Table.HORIZONTAL_STATIC)
                            break;
                    }

                    // Stars are collected before puckY changes, from the puck's row downward.
                    starActionDown(tempY);

                    if (hintStart) hintDelay = 300;
                    if (!curveStart && tempY > 0){
                        if (!hintStart && !startRefresh){
                        }
                    }

                    // Positive because screen y grows toward row 9.
                    float deltaY = tempY * oneMove;
                    puckLayout.animate().setDuration(duration * tempY)
                            .setInterpolator(new LinearInterpolator()).setListener(puckAnimListener).setStartDelay(hintDelay).yBy(deltaY);
                    if (tempY > 0) fourWayMove = true;

                    // Updated at once; the animation catches up over duration * tempY ms.
                    puckY += tempY;

                }
            });
        }
    }

    /**
     * Starts the hint-pack purchase through Shop; the hint label is refreshed by the callback
     * given to Shop in onCreate.
     */
    private void buyHintAction() {
        shop.buy(Shop.HINT_PACK_PRODUCT);
    }

    /**
     * Hands the rewarded-ad flow to Shop.
     */
    private void rewardHintAction() {
        shop.showRewardedAd();
    }
}
