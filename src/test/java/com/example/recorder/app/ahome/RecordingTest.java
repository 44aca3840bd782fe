/*
 * Runs the recorder activity under Robolectric with a synthetic microphone and checks the files
 * and bus posts it produces. setUp makes every AudioRecord read from a Tone and registers a Lists
 * subscriber that logs refresh tags and lists the recorder directory. tearDown undoes both and
 * restores the wav format preference. Tests grant or deny permissions, press start, wait until the
 * wave view reports volume, and let real time pass while draining the main looper. They then save
 * or leave the screen, find takes by their record_ prefix, and probe each file's container and
 * duration.
 */
package com.example.recorder.app.ahome;

import static com.example.recorder.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.os.Looper;
import android.widget.TextView;

import com.blankj.utilcode.util.BusUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.UtilsTransActivity;
import com.example.recorder.AudioFiles;
import com.example.recorder.R;
import com.example.recorder.data.PreferenceLocalDataSource;
import com.example.recorder.widget.WaveView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.audio2.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
  /**
   * Reuses the activity's own permission list, so granting it covers whatever the activity asks
   * for.
   */
  private static final String[] PERMS = StartRecorderActiviy.PERMISSIONS;
  private Application app;

  /** The microphone: a 440 Hz tone handed out at the pace a real AudioRecord would. */
  static final class Tone implements ShadowAudioRecord.AudioRecordSource {
    /**
     * Read from the AudioRecord that requested this source, so the tone follows whatever format
     * the recorder configured.
     */
    final int rate, channels;
    final long t0 = System.nanoTime();
    /**
     * Frames handed out so far; together with t0 this fixes how far ahead of real time the source
     * has run.
     */
    long frames;

    Tone(AudioRecord r) {
      rate = r.getSampleRate();
      channels = r.getChannelCount();
    }

    @Override
    public int readInShortArray(short[] a, int off, int n, boolean blocking) {
      for (int i = 0; i < n; i++) {
        // Sample i belongs to frame frames + i / channels (integer division), so interleaved
        // channels get equal values. The amplitude of 8000 stays inside the short range.
        a[off + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (frames + i / channels) / rate));
      }
      frames += n / channels;
      // The wait is the time until real time reaches the audio delivered. For example, after 4410
      // frames at 44100 Hz the target is t0 + 100 ms, so if 30 ms have passed the call sleeps 70
      // ms. A negative wait means the source is behind, and it returns at once.
      long wait = (t0 + frames * 1_000_000_000L / rate - System.nanoTime()) / 1_000_000L;
      try {
        if (wait > 0) Thread.sleep(wait);
      } catch (InterruptedException e) {
        // Restores the interrupt flag so the reading thread can still notice the interruption.
        Thread.currentThread().interrupt();
      }
      return n;
    }

    @Override
    public int readInByteArray(byte[] a, int off, int n, boolean blocking) {
      // n counts bytes, and each 16-bit sample takes two, written low byte first, so n / 2 samples
      // are generated.
      short[] s = new short[n / 2];
      readInShortArray(s, 0, s.length, blocking);
      for (int i = 0; i < s.length; i++) {
        a[off + 2 * i] = (byte) s[i];
        a[off + 2 * i + 1] = (byte) (s[i] >> 8);
      }
      return n;
    }
  }

  /** What the lists hear: each refresh post, and the takes the list of all recordings then shows. */
  public static class Lists {
    final List<String> posts = new ArrayList<>();
    File dir;
    String shown;

    @BusUtils.Bus(tag = "allrecoder_fragment_refresh")
    public void all() {
      posts.add("all");
      // The listing is taken inside the handler, so it captures the directory at the moment of the
      // all-recordings refresh. The m4a test relies on this snapshot.
      shown = Arrays.toString(dir.list((d, n) -> n.startsWith("record_")));
    }

    @BusUtils.Bus(tag = "folder_fragment_refresh")
    public void folders() {
      posts.add("folders");
    }

    @BusUtils.Bus(tag = "folder_recorder_change")
    public void folder() {
      posts.add("folder");
    }
  }

  /**
   * JUnit builds a new test instance for each method, so posts starts empty in every test.
   */
  private final Lists lists = new Lists();

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    // utilcode keeps the Application it first saw; on a device its provider hands over each new one.
    Utils.init(app);
    // Every AudioRecord created from here on gets its own Tone built from that record.
    ShadowAudioRecord.setSourceProvider(Tone::new);
    // Takes started without a folder are expected here, and the handler lists this directory.
    lists.dir = new File(FileUtils.getRecorderDir(app));
    BusUtils.register(lists);
  }

  @After
  public void tearDown() {
    BusUtils.unregister(lists);
    ShadowAudioRecord.clearSource();
    // The mp3 and m4a tests change this stored preference, so it is reset for the tests that
    // expect wav.
    PreferenceLocalDataSource.INSTANCE.setKeyRecorderType("wav");
  }

  /** Lets real time pass while the main looper runs what the recorder and the timer post. */
  private static void run(long ms) throws InterruptedException {
    // Sleeping 20 ms between drains lets recorder threads progress while what they post to the
    // main looper runs on the test thread. With ms zero or negative the loop does nothing.
    long end = System.currentTimeMillis() + ms;
    while (System.currentTimeMillis() < end) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  private static File[] takes(File dir, String ext) {
    File[] files = dir.listFiles((d, n) -> n.startsWith("record_") && n.endsWith(ext));
    // listFiles returns null when the directory is missing or unreadable, and the empty array lets
    // callers use length directly.
    return files == null ? new File[0] : files;
  }

  private static void assertTake(File f, String format, double seconds) throws Exception {
    // The probe is expected to return the format name on the first line and the duration in
    // seconds on the second.
    String[] info = AudioFiles.probe(f, "format=format_name,duration").split("\n");
    assertTrue(info[0], info[0].contains(format));
    double d = Double.parseDouble(info[1]);
    // The 0.8 s tolerance allows for start and stop following wall-clock time and looper draining
    // rather than exact frame counts.
    assertTrue("duration " + d, Math.abs(d - seconds) < 0.8);
  }

  /**
   * Permissions must be granted beforehand. The method waits for volume before timing, then
   * presses save and returns without waiting for any file.
   */
  private StartRecorderActiviy recordFor(Intent intent, long ms) throws Exception {
    StartRecorderActiviy a = Robolectric.buildActivity(StartRecorderActiviy.class, intent).setup().get();
    a.findViewById(R.id.start).performClick();
    WaveView wave = a.findViewById(R.id.wv_record);
    waitFor(20000, () -> wave.volume > 0); // the microphone is on
    run(ms);
    a.findViewById(R.id.baocun_btn).performClick();
    return a;
  }

  @Test
  public void startPauseResumeSave_writesWavIntoRecorderDir() throws Exception {
    shadowOf(app).grantPermissions(PERMS);
    StartRecorderActiviy a = Robolectric.buildActivity(StartRecorderActiviy.class,
        new Intent(app, StartRecorderActiviy.class)).setup().get();
    TextView time = a.findViewById(R.id.time);
    WaveView wave = a.findViewById(R.id.wv_record);

    long clicked = System.currentTimeMillis();
    a.findViewById(R.id.start).performClick();
    waitFor(20000, () -> wave.volume > 0); // the microphone is on
    // Subtracts the time spent waiting for the microphone so that about 1.3 s pass after the
    // click. For example, a 400 ms wait leaves run(900), and the timer should show one whole
    // second.
    run(1300 - (System.currentTimeMillis() - clicked));
    assertEquals("00:01", time.getText().toString());
    assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

    a.findViewById(R.id.start).performClick(); // pause
    run(1000);
    assertEquals("00:01", time.getText().toString());

    a.findViewById(R.id.start).performClick(); // resume
    run(1000);
    assertEquals("00:02", time.getText().toString());
    a.findViewById(R.id.baocun_btn).performClick();
    // Files are listed only once the activity reports that it is finishing.
    waitFor(20000, a::isFinishing);

    File[] wavs = takes(lists.dir, ".wav");
    assertEquals(1, wavs.length);
    // 1.3 s before the pause plus 1 s after the resume is about 2.3 s, within 0.8 of 2.0, and the
    // paused second is not in the file.
    assertTake(wavs[0], "wav", 2.0);
    assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    // Each of the three refresh tags must arrive exactly once and in this order.
    assertEquals(List.of("all", "folders", "folder"), lists.posts);
  }

  @Test
  public void mp3Setting_recorderWritesMp3IntoGivenFolder() throws Exception {
    shadowOf(app).grantPermissions(PERMS);
    PreferenceLocalDataSource.INSTANCE.setKeyRecorderType("mp3");
    File folder = new File(FileUtils.getFolderDir(app), "会议");
    folder.mkdirs();
    // launch needs a starting activity; the intent it starts is read back from that activity's
    // shadow and passed to recordFor.
    Activity folderScreen = Robolectric.setupActivity(Activity.class);
    StartRecorderActiviy.launch(folderScreen, folder.getPath() + "/");
    recordFor(shadowOf(folderScreen).getNextStartedActivity(), 1500);
    // The mp3 can appear after save returns, so the test polls until exactly one is present.
    waitFor(20000, () -> takes(folder, ".mp3").length == 1);
    assertTake(takes(folder, ".mp3")[0], "mp3", 1.5);
    assertEquals(0, takes(folder, ".wav").length);
  }

  @Test
  public void m4aSetting_convertsWavWithFfmpegAndCloses() throws Exception {
    shadowOf(app).grantPermissions(PERMS);
    PreferenceLocalDataSource.INSTANCE.setKeyRecorderType("m4a");
    File dir = lists.dir;
    StartRecorderActiviy a = recordFor(new Intent(app, StartRecorderActiviy.class), 1500);
    // Conversion runs after save, so the test waits for both the m4a and the activity finishing.
    waitFor(20000, () -> takes(dir, ".m4a").length == 1 && a.isFinishing());
    // The probe's format name for an m4a file contains mp4, so that is the format checked.
    assertTake(takes(dir, ".m4a")[0], "mp4", 1.5);
    assertEquals(0, takes(dir, ".wav").length);
    // The last refresh comes after the conversion: the list shows the m4a, not the deleted WAV.
    assertEquals(Arrays.toString(new String[] {takes(dir, ".m4a")[0].getName()}), lists.shown);
  }

  @Test
  public void leavingTheScreen_releasesWakeLockAndEndsTimerAndTake() throws Exception {
    // A screen where recording never started must also leave no wake lock held after it is left
    // and destroyed.
    ActivityController<StartRecorderActiviy> idle = Robolectric.buildActivity(StartRecorderActiviy.class,
        new Intent(app, StartRecorderActiviy.class)).setup();
    idle.get().findViewById(R.id.back_btn).performClick();
    idle.pause().stop().destroy();
    assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

    shadowOf(app).grantPermissions(PERMS);
    ActivityController<StartRecorderActiviy> c = Robolectric.buildActivity(StartRecorderActiviy.class,
        new Intent(app, StartRecorderActiviy.class)).setup();
    StartRecorderActiviy a = c.get();
    a.findViewById(R.id.start).performClick();
    WaveView wave = a.findViewById(R.id.wv_record);
    waitFor(20000, () -> wave.volume > 0); // the microphone is on
    run(500);
    a.findViewById(R.id.back_btn).performClick();
    c.pause().stop().destroy();
    run(100);
    // The second count is sampled after destroy and must be unchanged 500 ms later, which shows
    // the timer has stopped.
    int ticks = a.elapsedSeconds;
    run(500);
    assertEquals(ticks, a.elapsedSeconds);
    assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    waitFor(20000, () -> takes(lists.dir, ".wav").length == 1); // the take so far is kept
    // About 0.5 s of run plus the time up to the back press, checked against 0.6 with the 0.8 s
    // tolerance.
    assertTake(takes(lists.dir, ".wav")[0], "wav", 0.6);
  }

  @Test
  public void deniedPermission_showsMessageAndRecordsNothing() throws Exception {
    shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
    StartRecorderActiviy a = Robolectric.buildActivity(StartRecorderActiviy.class,
        new Intent(app, StartRecorderActiviy.class)).setup().get();
    a.findViewById(R.id.start).performClick();

    // PermissionUtils asks through its own activity; the user answers "deny".
    Intent ask = shadowOf(app).getNextStartedActivity();
    assertNotNull(ask);
    // The request intent is started by hand as the library's activity, so its permission request
    // can be answered directly.
    UtilsTransActivity t = Robolectric.buildActivity(UtilsTransActivity.class, ask).setup().get();
    String[] asked = shadowOf(t).getLastRequestedPermission().requestedPermissions;
    // Every requested permission is answered as denied, whatever the list holds.
    int[] answers = new int[asked.length];
    Arrays.fill(answers, PackageManager.PERMISSION_DENIED);
    t.onRequestPermissionsResult(shadowOf(t).getLastRequestedPermission().requestCode, asked, answers);
    run(300);

    assertEquals("缺少必要权限", ShadowToast.getTextOfLatestToast());
    a.findViewById(R.id.baocun_btn).performClick();
    run(300);
    // Pressing save after the refusal must leave the recorder directory with no file at all and
    // keep the screen open.
    assertEquals(0, lists.dir.list().length);
    assertFalse(a.isFinishing());
  }
}
