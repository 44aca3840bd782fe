package com.example.recorder.app.edit;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Looper;

import com.example.recorder.app.base.LyBaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

/**
 * Test audio for the edit screens: files made and measured with ffmpeg/ffprobe, and a
 * MediaExtractor that answers for any existing file with what a device decoder reports: the
 * stream's rate, channels and duration, and its samples as 16-bit PCM (Robolectric's codec passes
 * them through).
 */
@Implements(MediaExtractor.class)
public class EditTestAudio extends ShadowMediaExtractor {
  private static final Set<String> registered = new HashSet<>();

  @Implementation
  protected void setDataSource(String path) {
    register(path);
    super.setDataSource(path);
  }

  private static synchronized void register(String path) {
    File file = new File(path);
    String key = path + ":" + file.lastModified() + ":" + file.length();
    if (file.isFile() && registered.add(key)) try {
      String[] info = run("ffprobe", "-v", "error", "-select_streams", "a:0", "-show_entries",
          "stream=sample_rate,channels:format=duration", "-of", "csv=p=0", path).trim().split("\\s+");
      String[] stream = info[0].split(",");
      MediaFormat format = MediaFormat.createAudioFormat("audio/raw",
          Integer.parseInt(stream[0]), Integer.parseInt(stream[1]));
      format.setLong(MediaFormat.KEY_DURATION, (long) (Double.parseDouble(info[1]) * 1000000));
      byte[] pcm = bytes("ffmpeg", "-v", "error", "-i", path, "-f", "s16le", "-acodec", "pcm_s16le", "-");
      addTrack(DataSource.toDataSource(path), format, pcm);
    } catch (IOException | RuntimeException e) {
      // ffmpeg finds no audio in it: a device decoder would find no track either
    }
  }

  /** A sine tone of the given length written by ffmpeg (the extension picks the format). */
  public static File tone(File dir, String name, double seconds) throws IOException {
    File out = new File(dir, name);
    run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
        "-ac", "1", "-ar", "44100", out.getPath());
    return out;
  }

  /** Duration in seconds as ffprobe reads it. */
  public static double seconds(File file) throws IOException {
    return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
        "-of", "csv=p=0", file.getPath()).trim());
  }

  /** Mono 16-bit samples of the file at 8 kHz, for loudness checks. */
  public static short[] samples(File file) throws IOException {
    byte[] b = bytes("ffmpeg", "-v", "error", "-i", file.getPath(), "-f", "s16le", "-ac", "1", "-ar", "8000", "-");
    short[] s = new short[b.length / 2];
    for (int i = 0; i < s.length; i++) s[i] = (short) ((b[2 * i] & 0xff) | (b[2 * i + 1] << 8));
    return s;
  }

  /** Peak of the samples between two times in seconds (8 kHz samples). */
  public static int peak(short[] s, double from, double to) {
    int peak = 0;
    for (int i = (int) (from * 8000); i < Math.min(s.length, (int) (to * 8000)); i++) peak = Math.max(peak, Math.abs(s[i]));
    return peak;
  }

  /** Files in dir whose names start with prefix. */
  public static List<File> files(File dir, String prefix) {
    File[] all = dir.listFiles((d, n) -> n.startsWith(prefix));
    return all == null ? Arrays.asList() : Arrays.asList(all);
  }

  /** Opens the editor on a recording the way the lists do (LyBaseActivity.openCutWithHelp). */
  public static ActivityController<EditActivity> openEditor(File file) {
    LyBaseActivity list = Robolectric.buildActivity(LyBaseActivity.class).setup().get();
    list.openCutWithHelp(file);
    return Robolectric.buildActivity(EditActivity.class, shadowOf(list).getNextStartedActivity()).setup();
  }

  /** Runs the main looper until the condition holds (ffmpeg and decoding run on other threads). */
  public static void waitFor(Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + 30000;
    while (true) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.call()) return;
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
      Thread.sleep(20);
    }
  }

  private static String run(String... command) throws IOException {
    return new String(bytes(command), "UTF-8");
  }

  private static byte[] bytes(String... command) throws IOException {
    Process p = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (InputStream in = p.getInputStream()) {
      byte[] buf = new byte[65536];
      for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    }
    try {
      if (p.waitFor() != 0) throw new IOException(String.join(" ", command) + " failed");
    } catch (InterruptedException e) {
      throw new IOException(e);
    }
    return out.toByteArray();
  }
}
