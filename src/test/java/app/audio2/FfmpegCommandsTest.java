/*
 * Checks the ffmpeg argument arrays that FfmpegCommands builds. One test compares the convert
 * array as a literal. Others run the trim, mute-range and PCM arrays through the host's ffmpeg on
 * a generated sine WAV and judge the result by file size or sample bytes. run reports only the
 * exit code, so a nonzero code means ffmpeg rejected the arguments. formatTime is checked in both
 * its short and long forms.
 */
package app.audio2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The argument arrays the editors hand to RxFFmpeg, run here by the host's ffmpeg. */
public class FfmpegCommandsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Sends stderr into stdout and both to /dev/null, so no pipe fills up and blocks waitFor; the
     * result is the process exit code.
     */
    private static int run(String[] args) throws Exception {
        return new ProcessBuilder(args).redirectErrorStream(true).redirectOutput(new File("/dev/null")).start().waitFor();
    }

    @Test
    public void convertIsInputThenOutput() {
        assertArrayEquals(new String[]{"ffmpeg", "-y", "-i", "a.wav", "a.mp3"},
                FfmpegCommands.convertCommand("a.wav", "a.mp3"));
    }

    @Test
    public void trimAndMuteCommandsRunInFfmpeg() throws Exception {
        String raw = new File(tmp.getRoot(), "raw.wav").getPath();
        // sine=d=3 makes a three-second tone, so a cut at 1 s should leave about one second on the
        // left and about two on the right.
        assertEquals(0, run(new String[]{"ffmpeg", "-y", "-f", "lavfi", "-i", "sine=d=3", raw}));
        File left = new File(tmp.getRoot(), "left.wav");
        File right = new File(tmp.getRoot(), "right.wav");
        File muted = new File(tmp.getRoot(), "muted.wav");

        assertEquals(0, run(FfmpegCommands.trimCommand(raw, left.getPath(), right.getPath(), "1")));
        assertEquals(0, run(FfmpegCommands.muteRangeCommand(raw, "1", "2", muted.getPath())));
        // 1 s and 2 s of 16-bit mono at 44.1 kHz after a 78-byte header.
        assertEquals(88200, left.length() - 78, 2000);
        assertEquals(176400, right.length() - 78, 2000);
        byte[] pcm = Files.readAllBytes(muted.toPath());
        // Decoding as ISO-8859-1 maps one char to one byte, so the string index of the data chunk
        // tag is its byte offset; adding 8 skips the 4-byte tag and 4-byte size.
        int data = new String(pcm, StandardCharsets.ISO_8859_1).indexOf("data") + 8;
        // At 88200 bytes per second this window is 1.4 s to 1.8 s, inside the muted 1–2 s range;
        // the next check takes 0.4–0.8 s, before the range, where sound must remain.
        assertTrue(silent(pcm, data + 88200 * 14 / 10, data + 88200 * 18 / 10));
        assertFalse(silent(pcm, data + 88200 * 4 / 10, data + 88200 * 8 / 10));
    }

    @Test
    public void pcmCommandWritesRawFloatSamples() throws Exception {
        String raw = new File(tmp.getRoot(), "raw.wav").getPath();
        assertEquals(0, run(new String[]{"ffmpeg", "-y", "-f", "lavfi", "-i", "sine=d=1", raw}));
        File pcm = new File(tmp.getRoot(), "raw.pcm");
        assertEquals(0, run(FfmpegCommands.pcmCommand(raw, pcm.getPath())));
        // 1 s of 32-bit float mono at 44.1 kHz, no header.
        assertEquals(176400, pcm.length());
    }

    /**
     * True only when every byte in [from, to) is zero; an empty range counts as silent.
     */
    private static boolean silent(byte[] pcm, int from, int to) {
        for (int i = from; i < to; i++) {
            if (pcm[i] != 0) return false;
        }
        return true;
    }

    @Test
    public void formatTimeTakesMicroseconds() {
        // 62,345,000 µs is 62.345 s, that is 1 min 2.345 s; the true flag leaves out the hours
        // field.
        assertEquals("01:02.345", FfmpegCommands.formatTime(62_345_000L, true));
        assertEquals("00:01:02.345", FfmpegCommands.formatTime(62_345_000L, false));
    }
}
