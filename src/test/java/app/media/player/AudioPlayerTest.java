package app.media.player;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void playAtPlaysTheFileItsPathNames() throws Exception {
        File file = tmp.newFile("a.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        AudioPlayer player = new AudioPlayer();
        player.setPlaylist(Collections.singletonList(file));
        player.playAt(0);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(player.getPlayer().isPlaying());
        player.stop();
    }
}
