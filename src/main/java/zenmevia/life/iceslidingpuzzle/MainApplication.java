/*
 * Holds process-wide state for the app: a static reference to itself, the level number handed from
 * the grid to Game, and a looping background track. At startup it forces night mode, registers
 * itself with ProcessLifecycleOwner and starts the music if the MUSIC preference is on (it
 * defaults to on). The process lifecycle events then pause, resume or release the single
 * MediaPlayer, so the music follows the whole app rather than one activity.
 */
package zenmevia.life.iceslidingpuzzle;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

public class MainApplication extends Application implements LifecycleObserver {

    public static MainApplication mainApplication;

    public MediaPlayer mediaPlayer;
    public int level;
    public boolean justCreated;

    @Override
    public void onCreate() {
        super.onCreate();

        mainApplication = this;
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);

        SharedPreferences sharedPref = getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE);
        // Process lifecycle events arrive only when the app as a whole changes state, not when it
        // switches between its own activities.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        justCreated = true;
        initMusic();
        if (sharedPref.getBoolean("MUSIC", true)) {
            startMusic();
        }
    }

    private void initMusic() {
        // MediaPlayer.create returns a player that is already prepared, so start can be called on
        // it directly.
        mediaPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.bgm);
        mediaPlayer.setLooping(true);
    }

    public void startMusic() {
        if (mediaPlayer == null) {
            // Recreates the player after releaseMusic has set it to null.
            initMusic();
        }
        mediaPlayer.start();
    }

    public void pauseMusic() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void resumeMusic() {
        SharedPreferences sharedPref = this.getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE);
        // Resuming honours the MUSIC preference, but it does not recreate a released player, so
        // nothing plays until startMusic is called.
        if (sharedPref.getBoolean("MUSIC", true)) {
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
        }
    }

    public void releaseMusic() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Setting the field to null lets startMusic tell that a new player must be built.
            mediaPlayer = null;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private void onAppPaused() {
        Log.i("MainApplication", "onAppPaused");
        pauseMusic();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onAppBackgrounded(){
        Log.i("MainApplication", "onAppBackgrounded");
        pauseMusic();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void onAppResumed() {
        resumeMusic();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onAppDestroyed() {
        releaseMusic();
    }
}
