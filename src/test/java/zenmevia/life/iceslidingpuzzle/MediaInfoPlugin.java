package zenmevia.life.iceslidingpuzzle;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Host setup, not app code: Robolectric's MediaPlayer knows no media until told, so every data
 * source is given a minute of playable audio before each test's Application is created.
 */
public class MediaInfoPlugin implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
    }
}
