/*
 * Drives AudioPlayer under Robolectric's ShadowMediaPlayer. Each file is registered with
 * addMediaInfo as a 5-second track before the player gets it, and the main looper is idled so the
 * prepare and start callbacks run. The tests check that playAt plays the named file, that next
 * cancels the progress Timer of the track it leaves, and that a range survives pause and resume
 * and still ends by releasing the player.
 */
package app.media.player;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.recorder.Waits;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void playAtPlaysTheFileItsPathNames() throws Exception {
        File file = tmp.newFile("a.mp3");
        // Without registered media info the shadow player cannot prepare this path; the track
        // lasts 5000 ms and prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        AudioPlayer player = new AudioPlayer();
        player.setPlaylist(Collections.singletonList(file));
        player.playAt(0);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(player.getPlayer().isPlaying());
        player.stop();
    }

    private File media(String name) throws Exception {
        File file = tmp.newFile(name);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        return file;
    }

    @Test
    public void nextEndsTheLastTracksTimer() throws Exception {
        AudioPlayer player = new AudioPlayer();
        player.setPlaylist(Arrays.asList(media("a.mp3"), media("b.mp3")));
        player.playAt(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Captured before next, so the test holds the first track's timer whatever the field
        // refers to afterwards.
        Timer first = player.progressTimer;
        player.next();
        shadowOf(Looper.getMainLooper()).idle();
        player.stop();
        // A cancelled Timer takes no more tasks.
        assertThrows(IllegalStateException.class, () -> first.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }

    @Test
    public void aRangePausedAndResumedStillStopsAtItsEnd() throws Exception {
        AudioPlayer player = new AudioPlayer();
        player.setPlaylist(Collections.singletonList(media("r.mp3")));
        player.playRange(0, 1000);
        shadowOf(Looper.getMainLooper()).idle();
        player.pause();
        player.resume();
        // Moves the looper clock 2 s ahead, past the 1000 ms end of the range.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Polls up to 50 times, 20 ms apart, running the main looper each time, until the player
        // has been released.
        assertTrue(Waits.until(50, 20, () -> player.getPlayer() == null));
    }
}
