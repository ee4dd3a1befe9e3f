package zenmevia.life.iceslidingpuzzle;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Host setup, not app code: Robolectric's MediaPlayer knows no media until told, so every data
 * source is given a day of playable audio before each test's Application is created. A day, so
 * that the looping music never wraps within a test: Robolectric's player doubles its pending
 * playback events at every loop.
 */
public class MediaInfoPlugin implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(86_400_000, 0));
    }
}
