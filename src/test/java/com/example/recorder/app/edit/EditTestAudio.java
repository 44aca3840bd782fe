package com.example.recorder.app.edit;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.example.recorder.AudioFiles;
import com.example.recorder.app.base.LyBaseActivity;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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
      String[] info = new String(AudioFiles.run("ffprobe", "-v", "error", "-select_streams", "a:0", "-show_entries",
          "stream=sample_rate,channels:format=duration", "-of", "csv=p=0", path), "UTF-8").trim().split("\\s+");
      String[] stream = info[0].split(",");
      MediaFormat format = MediaFormat.createAudioFormat("audio/raw",
          Integer.parseInt(stream[0]), Integer.parseInt(stream[1]));
      format.setLong(MediaFormat.KEY_DURATION, (long) (Double.parseDouble(info[1]) * 1000000));
      byte[] pcm = AudioFiles.run("ffmpeg", "-v", "error", "-i", path, "-f", "s16le", "-acodec", "pcm_s16le", "-");
      addTrack(DataSource.toDataSource(path), format, pcm);
    } catch (IOException | RuntimeException e) {
      // ffmpeg finds no audio in it: a device decoder would find no track either
    }
  }

  /** A 440 Hz sine tone of the given length written by ffmpeg (the extension picks the format). */
  public static File tone(File dir, String name, double seconds) throws IOException, InterruptedException {
    return AudioFiles.sine(new File(dir, name), seconds, 440);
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
}
