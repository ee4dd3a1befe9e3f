/*
 * Builds the settings screen: onCreate wires every control in findViews to the private preferences
 * file "APP_SETTING", so each toggle or slider change is written at once with apply() and read
 * back as the default on the next launch. One SoundPool holds a single click sound, and most
 * listeners play it only when the sounds field is true; that field mirrors the stored preference.
 * Purchases and the rewarded ad go through a Shop instance, and music playback is driven through
 * the application object rather than locally.
 */
package zenmevia.life.iceslidingpuzzle;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Created by initSounds and released in onDestroy; listeners call play on it without a null
     * check, which works because clicks cannot arrive before onCreate, which calls initSounds, has
     * returned.
     */
    private SoundPool soundPool;
    /**
     * Sample ID returned by SoundPool.load; loading is asynchronous, so a play call made before it
     * finishes yields no sound rather than an error.
     */
    private int buttonId;
    private boolean getReward;
    private boolean sounds;
    private boolean music;
    private boolean fromGame;
    private MainApplication mainApplication;
    private boolean snow;

    /**
     * Option values 0, 1 and 2 for a dark-mode setting; this activity neither reads nor writes
     * them itself.
     */
    public static final int LIGHT_ALWAYS = 0;
    public static final int DARK_ALWAYS = 1;
    public static final int APPLIED_BY_PHONE_SETTINGS = 2;

    /**
     * Public key names for the APP_SETTING preferences; this activity uses SOUNDS, MUSIC and
     * REMOVE_ADS, while puck speed is stored under the literal string that PUCK_SPEED holds.
     */
    public static final String HINT_ITEM = "HINT_ITEMS_LONG";
    public static final String DARK_MODE_OPTIONS = "DARK_MODE";
    public static final String SNOW = "SNOW";
    public static final String MUSIC = "MUSIC";
    public static final String REMOVE_ADS = "REMOVE_ADS";
    public static final String PUCK_SPEED = "PUCK_SPEED";
    public static final String SOUNDS = "SOUNDS";

    private Utils utils;
    private Shop shop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // The cast throws ClassCastException unless MainApplication is the app's declared
        // Application class.
        mainApplication = (MainApplication) getApplicationContext();
        utils = new Utils(this);
        // Shop receives checkRemoveAds as a Runnable, so whenever Shop runs it the remove-ads
        // button is hidden if the stored flag or the promotion now calls for it.
        shop = new Shop(this, new Runnable() {
            @Override
            public void run() {
                checkRemoveAds();
            }
        });
        immersiveModeOn();

        forceEnableAnim();

        findViews();
        initSounds();
        // Must follow setContentView because it looks the button up by ID; this call covers the
        // state already stored, the Shop callback covers later changes.
        checkRemoveAds();

        // The screen slides up over the previous activity, which stays still; the finish override
        // pairs this with slide_down on exit.
        overridePendingTransition(R.anim.slide_up, R.anim.nothing);

        // Defaults to false when the starting intent carries no such extra.
        fromGame = getIntent().getBooleanExtra("FROM_GAME", false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the foreground, for example after the store or browser opened by
        // the rate button is closed.
        mainApplication.resumeMusic();
    }

    public void releaseSounds() {
        // The null check covers destruction before initSounds ran; release leaves the field set,
        // so a later initSounds call would skip rebuilding the pool.
        if (soundPool != null)
            soundPool.release();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-applied only when focus comes back, because the system can clear the hide-navigation
        // and fullscreen flags while a dialog or another window holds focus.
        if (hasFocus) {
            immersiveModeOn();
        }
    }

    /**
     * ORs the flags into the current visibility so existing bits are kept; with IMMERSIVE_STICKY a
     * swipe only shows the bars briefly. On API 28 and later the window is also laid out into
     * display cutouts on the short edges.
     */
    private void immersiveModeOn() {
        int flags = getWindow().getDecorView().getSystemUiVisibility();

        // We're going to use ALL of these flags, so apply them all at once.
        flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        getWindow().getDecorView().setSystemUiVisibility(flags);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }

    /**
     * Builds the pool once; further calls do nothing while soundPool is non-null. Up to 100
     * streams are allowed, so rapid taps or seek bar drags can overlap clicks instead of stopping
     * earlier ones.
     */
    public void initSounds() {
        if (soundPool == null) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();

            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(audioAttributes)
                    .setMaxStreams(100)
                    .build();

            buttonId = soundPool.load(this, R.raw.button, 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Frees the pool's native audio resources; no click may play after this point.
        releaseSounds();
    }

    @Override
    public void finish() {
        super.finish();

        // Placed after super.finish so this exit animation replaces the default one; 0 gives the
        // activity underneath no enter animation.
        overridePendingTransition(0, R.anim.slide_down);
    }

    @Override
    public void onBackPressed() {
        // Default back handling finishes the activity, which goes through the finish override and
        // so also slides down.
        super.onBackPressed();
    }

    private void findViews() {
        LinearLayout closeButton = findViewById(R.id.close_down_settings);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sounds) {
                    soundPool.play(buttonId, 1, 1, 1, 0, 1);
                }

                finish();
            }
        });

        // Every setting this screen reads or writes lives in this file; it is final because the
        // listeners below capture it.
        final SharedPreferences shPref = getSharedPreferences("APP_SETTING", MODE_PRIVATE);

        // Defaults to 3 when nothing is stored; the slider is zero-based, so a stored 3 sets
        // progress 2, and dragging to progress 4 stores and shows 5.
        int puckSpeed = shPref.getInt("PUCK_SPEED", 3);
        final TextView rowTextView = findViewById(R.id.puck_speed_value);
        rowTextView.setText(String.valueOf(puckSpeed));
        SeekBar seekBar = findViewById(R.id.seek_bar_puck_speed);
        // Set before the listener is attached, so loading the stored value neither writes it back
        // nor plays a click.
        seekBar.setProgress(puckSpeed - 1);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (sounds) {
                    soundPool.play(buttonId, 1, 1, 1, 0, 1);
                }

                // Fires for every intermediate step of a drag, so each step both clicks and saves.
                shPref.edit().putInt("PUCK_SPEED", progress + 1).apply();
                rowTextView.setText(String.valueOf(progress + 1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        Switch soundsSwitch = findViewById(R.id.sounds_switch);
        // Sounds and music both default to on when no value is stored.
        sounds = shPref.getBoolean(SOUNDS, true);
        // As with the slider, the switch is set before its listener exists, so restoring the state
        // triggers nothing.
        soundsSwitch.setChecked(sounds);
        soundsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Sounds were off and are being switched on: give audible feedback
                if (!sounds) {
                    soundPool.play(buttonId, 1, 1, 1, 0, 1);
                }

                shPref.edit().putBoolean(SOUNDS, isChecked).apply();
                // Updated only after the check above, which needs the old value; turning sounds
                // off therefore stays silent.
                sounds = isChecked;
            }
        });

        Switch musicSwitch = findViewById(R.id.music_switch);
        music = shPref.getBoolean(MUSIC, true);
        musicSwitch.setChecked(music);
        musicSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (sounds) {
                    soundPool.play(buttonId, 1, 1, 1, 0, 1);
                }

                shPref.edit().putBoolean(MUSIC, isChecked).apply();
                music = isChecked;

                // Besides storing the preference, the switch starts or stops playback at once
                // through the application object.
                if (music) {
                    mainApplication.resumeMusic();
                } else {
                    mainApplication.pauseMusic();
                }
            }
        });

        Button fiveStar = findViewById(R.id.give_five_stars_button);
        fiveStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sounds) {
                    soundPool.play(buttonId, 1, 1, 1, 0, 1);
                }

                // Opens whatever URI the market_url string resource holds; startActivity throws
                // ActivityNotFoundException if no app handles ACTION_VIEW for it.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.market_url)));
                startActivity(browserIntent);
            }
        });

        Button rewardAd = findViewById(R.id.reward_ad_button);
        rewardAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sounds) {
                    soundPool.play(buttonId, 1, 1, 1, 0, 1);
                }

                // This screen only triggers the ad; granting any reward is left to Shop.
                shop.showRewardedAd();
            }
        });

        Button removeAds = findViewById(R.id.remove_ads_button);
        removeAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sounds) {
                    soundPool.play(buttonId, 1, 1, 1, 0, 1);
                }

                // Both purchase buttons delegate to Shop.buy with a product constant defined in
                // Shop.
                removeAdsAction();
            }
        });

        Button buyHints = findViewById(R.id.buy_hint_button);
        buyHints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sounds) {
                    soundPool.play(buttonId, 1, 1, 1, 0, 1);
                }

                buyHintAction();
            }
        });

        Button attrButton = findViewById(R.id.attr_button);
        attrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inflated with a null parent because the dialog takes the view as its content
                // through setContentView below.
                final View creditView = LayoutInflater.from(SettingsActivity.this).inflate(R.layout.credit_dialog, null);
                final Dialog creditDialog = new Dialog(SettingsActivity.this);
                // Must come before setContentView, since window features cannot be requested once
                // content is set.
                creditDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                creditDialog
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {

                            }
                        });

                creditDialog.setContentView(creditView);
                creditDialog.show();

                if (sounds) {
                    soundPool.play(buttonId, 1, 1, 1, 0, 1);
                }

                LinearLayout closeAttr = creditView.findViewById(R.id.close_attr);
                closeAttr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (sounds) {
                            soundPool.play(buttonId, 1, 1, 1, 0, 1);
                        }

                        creditDialog.dismiss();
                    }
                });

                // The credits are HTML: Html.fromHtml turns the anchors into link spans, and
                // LinkMovementMethod makes those spans respond to taps.
                TextView attrTextView = creditView.findViewById(R.id.attr_text);
                String credit = "SoundMakerOne - UI Sounds<br><a href=https://opengameart.org/content/ui-sounds>https://opengameart.org/content/ui-sounds</a>" +
                        "<p>AudioUserTwo - UI Confirmation Alert, C3.wav<br><a href=https://freesound.org/people/AudioUserTwo/sounds/403017/>https://freesound.org/people/AudioUserTwo/sounds/403017/</a>" +
                        "<p>AudioUserThree - SE_refresh.aif<br><a href=https://freesound.org/people/AudioUserThree/sounds/161322/>https://freesound.org/people/AudioUserThree/sounds/161322/</a>" +
                        "<p>AudioUserFour - Glass Slide 1<br><a href=https://freesound.org/people/AudioUserFour/sounds/323416/>https://freesound.org/people/AudioUserFour/sounds/323416/</a>" +
                        "<p>AudioUserFive - knock.mp3<br><a href=https://freesound.org/people/AudioUserFive/sounds/94789/>https://freesound.org/people/AudioUserFive/sounds/94789/</a>" +
                        "<p>AudioUserSix - Level Up<br><a href=https://freesound.org/people/AudioUserSix/sounds/442943/>https://freesound.org/people/AudioUserSix/sounds/442943/</a>" +
                        "<p>AudioUserSeven - Win 02<br><a href=https://freesound.org/people/AudioUserSeven/sounds/320775/>https://freesound.org/people/AudioUserSeven/sounds/320775/</a>" +
                        "<p>AudioUserEight - Button Clicking 2 (Single)<br><a href=https://freesound.org/people/AudioUserEight/sounds/494490/>https://freesound.org/people/AudioUserEight/sounds/494490/</a>" +
                        "<p>AudioUserNine - hit-hockey<br><a href=https://freesound.org/people/AudioUserNine/sounds/266647/>https://freesound.org/people/AudioUserNine/sounds/266647/</a>" +
                        "<p>AudioUserTwo - Power Up, Bright, A.wav<br><a href=https://freesound.org/people/AudioUserTwo/sounds/411460/>https://freesound.org/people/AudioUserTwo/sounds/411460/</a>" +
                        "<p>Realistic galaxy background Free Vector<a href='https://www.freepik.com/vectors/background'>Background vector created by VectorArtistOne - www.freepik.com</a>" +
                        "<p>Cartoon Astronaut Seated on Planet<br><a href='https://www.pikrepo.com/fbfgn/cartoon-astronaut-seated-on-planet'>Cartoon Astronaut Seated on Planet</a>" +
                        "<p>Snowflake<div>Icons made by <a href=\"https://www.flaticon.com/authors/freepik\" title=\"Freepik\">Freepik</a> from <a href=\"https://www.flaticon.com/\" title=\"Flaticon\">www.flaticon.com</a></div>" +
                        "<p>Music: <a href=www.music-library.example>www.music-library.example</a><br> Composer Name -The Lounge";

                attrTextView.setText(Html.fromHtml(credit));
                attrTextView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        });

    }

    /**
     * Only hides the button and never shows it again; REMOVE_ADS is read fresh from preferences on
     * each call, and Game.noAdPromotion is a static flag on Game.
     */
    private void checkRemoveAds() {
        SharedPreferences shPref = getSharedPreferences("APP_SETTING", MODE_PRIVATE);

        if (shPref.getBoolean(REMOVE_ADS, false) || Game.noAdPromotion) {
            Button removeAds = findViewById(R.id.remove_ads_button);
            removeAds.setVisibility(View.GONE);
        }
    }

    private void removeAdsAction() {
        shop.buy(Shop.REMOVE_ADS_PRODUCT);
    }

    private void buyHintAction() {
        shop.buy(Shop.HINT_PACK_PRODUCT);
    }

    /**
     * Delegates to Utils.setAnimatorDurationScale; onCreate calls it before setting the slide-up
     * transition.
     */
    private void forceEnableAnim() {
        utils.setAnimatorDurationScale();
    }
}
