/*
 * Robolectric tests that build real files of chosen sizes and times on disk and register fake
 * media durations for them. They then run the scanner, the folder loader and FileUtils and check
 * the lists they deliver. Sizes are given in bytes so the expected MB values follow exactly.
 * Durations come from the shadow media player, and the WAV test runs the real ffmpeg binary, so it
 * needs that tool on the PATH.
 */
package app.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import com.example.recorder.bean.AllRecorderBean;
import com.example.recorder.bean.FolderBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.audio2.FileUtils;
import app.folder.FolderLoader;

/** AudioFileScanner and FolderLoader: newest first, sizes in MB, durations in ms. */
@RunWith(RobolectricTestRunner.class)
public class FileListLoadersTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * setLength makes a file of the exact size without writing data. The time is set last, after
     * the write, which would otherwise change it.
     */
    private static File file(File dir, String name, int bytes, long modified) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(bytes);
        }
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void scannerKeepsAudioFilesNewestFirstWithSizeAndDuration() throws Exception {
        File dir = tmp.getRoot();
        File old = file(dir, "old.mp3", 1048576, 1_000_000L);
        File newest = file(dir, "new.m4a", 524288, 3_000_000L);
        File middle = file(dir, "mid.wav", 2097152, 2_000_000L);
        // The newest file overall, but not audio, so the count of 3 shows the scanner skips it.
        file(dir, "notes.txt", 10, 4_000_000L);
        for (File f : new File[]{old, newest, middle}) {
            // Fake duration is length / 100 (the cast applies before the division). For mid.wav,
            // 2097152 / 100 = 20971 ms, the value checked below.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()),
                    new ShadowMediaPlayer.MediaInfo((int) f.length() / 100, 0));
        }
        final List<AllRecorderBean> shown = new ArrayList<>();
        new AudioFileScanner(shown::addAll).loadAudioFiles(dir.getPath());

        assertEquals(3, shown.size());
        assertEquals(newest, shown.get(0).getFile());
        assertEquals(middle, shown.get(1).getFile());
        assertEquals(old, shown.get(2).getFile());
        // new.m4a: 524288 bytes / 1048576 = 0.5 MB.
        assertEquals(0.5, shown.get(0).getSize(), 0.001);
        assertEquals(20971, shown.get(1).getDurtion());
    }

    @Test
    public void sizesAreReadUnderACommaDecimalLocaleAndLeaveNoFileOpen() throws Exception {
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma, so the first test is rerun to show sizes
        // still come out as numbers.
        Locale.setDefault(Locale.GERMANY);
        try {
            scannerKeepsAudioFilesNewestFirstWithSizeAndDuration();
        } finally {
            Locale.setDefault(locale);
        }
        File one = new File(tmp.getRoot(), "old.mp3");
        // Open descriptors are counted through /proc/self/fd, which works on Linux only. A hundred
        // size reads that each leaked one would raise the count by 100, well past the bound of 50.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 100; i++) {
            FileUtils.getFileSizeInUnit(one.getPath(), FileUtils.UNIT_MB);
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 50);
    }

    @Test
    public void setSampleRateRewritesTheFileAtTheNewRate() throws Exception {
        File wav = new File(tmp.getRoot(), "s.wav");
        assertEquals(0, new ProcessBuilder("ffmpeg", "-y", "-f", "lavfi", "-i", "sine=d=1", wav.getPath())
                .redirectErrorStream(true).redirectOutput(new File("/dev/null")).start().waitFor());
        // The shadow extractor reports the file as 44100 Hz mono, so setSampleRate sees a rate to
        // change.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(wav.getPath()),
                MediaFormat.createAudioFormat("audio/raw", 44100, 1), new byte[0]);
        FileUtils.setSampleRate(wav.getPath(), 22050);
        // A WAV header holds the sample rate at byte 24, little-endian.
        byte[] bytes = Files.readAllBytes(wav.toPath());
        assertEquals(22050, ByteBuffer.wrap(bytes, 24, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
        // A single entry left in the folder means the file was rewritten in place, with no extra
        // or temporary file left beside it.
        assertEquals(1, tmp.getRoot().list().length);
    }

    @Test
    public void folderLoaderSumsEachFolderNewestFirst() throws Exception {
        File root = new File(FileUtils.getFolderDir(RuntimeEnvironment.getApplication()));
        File a = new File(root, "A");
        File b = new File(root, "B");
        file(a, "1.mp3", 1048576, 1_000L);
        file(a, "2.mp3", 524288, 1_000L);
        file(b, "1.wav", 262144, 1_000L);
        // Folder times are set after their files are created, since adding files updates a
        // folder's time. B (6,000,000) is newer than A (5,000,000), so B comes first.
        a.setLastModified(5_000_000L);
        b.setLastModified(6_000_000L);
        final List<FolderBean> shown = new ArrayList<>();
        new FolderLoader(shown::addAll).loadFolders();

        assertEquals(2, shown.size());
        assertEquals(b, shown.get(0).getFile());
        // B holds 262144 bytes = 0.25 MB. A holds 1048576 + 524288 = 1.5 MB.
        assertEquals(0.25, shown.get(0).getSize(), 0.001);
        assertEquals(1.5, shown.get(1).getSize(), 0.001);
        // The root lies in the app's folder directory, not in the temporary folder, so the test
        // empties it itself.
        com.blankj.utilcode.util.FileUtils.deleteAllInDir(root);
    }
}
