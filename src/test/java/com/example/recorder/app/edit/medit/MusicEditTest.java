/*
 * Robolectric tests for the editor's first page, the music-edit fragment, run on generated tones.
 * open waits for a positive length and no loading dialog; cursorTo moves the single-thumb bar with
 * synthetic touches; tools are clicked by id with the main looper idled afterwards. Split output
 * is read from the folder passed to the started activity, inserts arrive as a picker result and
 * pastes through the clipboard path in preferences. Speed and pitch saves are judged by length and
 * zero-crossing frequency, refusals by toast and flag -1, and failures and teardown by leftover
 * "cut_" and "剪辑_" files and collected crashes.
 */
package com.example.recorder.app.edit.medit;

import static com.example.recorder.AudioFiles.samples;
import static com.example.recorder.AudioFiles.seconds;
import static com.example.recorder.Waits.waitFor;
import static com.example.recorder.app.edit.EditTestAudio.files;
import static com.example.recorder.app.edit.EditTestAudio.openEditor;
import static com.example.recorder.app.edit.EditTestAudio.tone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.example.recorder.R;
import com.example.recorder.Waits.Crashes;
import com.example.recorder.app.edit.EditActivity;
import com.example.recorder.app.edit.EditTestAudio;
import com.example.recorder.app.edit.cut.CutFragment;
import com.example.recorder.data.PreferenceLocalDataSource;
import com.example.recorder.widget.OneSeekBar;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The music-edit page ("编辑", page 0 of EditActivity) on recordings opened as the lists open them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EditTestAudio.class)
public class MusicEditTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  ActivityController<EditActivity> controller;
  /**
   * Set by open to the fragment at index 0; tests assert its fields directly.
   */
  NewMusicEditFragment edit;

  void open(File file) throws Exception {
    controller = openEditor(file);
    edit = (NewMusicEditFragment) controller.get().fragments.get(0);
    // The waveform loads asynchronously; tools are used only after length is known and the dialog
    // is gone.
    waitFor(30000, () -> edit.length > 0 && edit.loadingDialog == null);
  }

  void click(View view) {
    view.performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  void click(int id) {
    click(edit.rootView.findViewById(id));
  }

  /** Drags the cursor from the start of the bar to about the given second. */
  void cursorTo(double second) {
    OneSeekBar bar = edit.rangeSlider;
    // Touch y: bar height less its bottom padding and half a thumb, shared by all three events.
    float y = bar.viewHeight - bar.bottomPadding - bar.thumbWidth / 2f;
    // Seconds become a share of length across the track between half-thumb insets: 4 s of 10000 ms
    // with width 1000 and thumb 40 gives 0.4 * 960 + 20 = 404.
    float to = (float) (second * 1000 / edit.length * (bar.viewWidth - bar.thumbWidth) + bar.thumbWidth / 2.0);
    // ACTION_DOWN lands at the track start, so this only grabs the cursor while it is still at 0.
    bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.thumbWidth / 2f, y, 0));
    bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, to, y, 0));
    bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to, y, 0));
  }

  File only(File dir, String prefix) {
    List<File> found = files(dir, prefix);
    assertEquals(prefix, 1, found.size());
    return found.get(0);
  }

  /** Zero crossings per second over the first seconds: twice the tone's frequency. */
  static double frequency(File file) throws Exception {
    short[] s = samples(file);
    int crossings = 0;
    // Counts sign changes across the first 16000 samples, which the division treats as two
    // seconds, so the tone must be at least that long.
    for (int i = 1; i < 8000 * 2; i++) if ((s[i - 1] < 0) != (s[i] < 0)) crossings++;
    // Crossings per second halved, as each cycle crosses twice: 1760 crossings give 1760 / 2 / 2 =
    // 440.
    return crossings / 2.0 / 2;
  }

  @Test
  public void fineTunedCursorSplitsIntoTwoFilesInTheSplitFolder() throws Exception {
    open(tone(tmp.getRoot(), "rec.wav", 10));
    cursorTo(4);
    click(R.id.weitiao);
    // Read after the fine-tune page opens, as the base for the +100 ms check.
    int cursor = edit.rangeSlider.getNowDurtion();
    click(edit.weiTiaoFragment.startAddView);
    click(edit.weiTiaoFragment.startAddView);
    click(edit.weiTiaoFragment.startRemoveView);
    // Two additions and one removal of 100 ms leave the cursor 100 ms later.
    assertEquals(cursor + 100, edit.rangeSlider.getNowDurtion());
    click(R.id.chaifen);
    // peek waits without consuming the intent; get then takes it.
    waitFor(30000, () -> shadowOf(controller.get()).peekNextStartedActivity() != null);
    Intent opened = shadowOf(controller.get()).getNextStartedActivity();
    assertEquals("com.example.recorder.app.folder.detail.FolderDetailActivity", opened.getComponent().getClassName());
    File dir = new File(opened.getStringExtra("filepath"));
    // The parts split at the tuned cursor: its position, then the rest of the 10 s.
    assertEquals((cursor + 100) / 1000.0, seconds(new File(dir, "AudioCutPartOne.wav")), 0.05);
    assertEquals(10 - (cursor + 100) / 1000.0, seconds(new File(dir, "AudioCutPartTwo.wav")), 0.05);
  }

  @Test
  public void insertsThePickedRecordingAtTheCursorAndSaves() throws Exception {
    File dir = tmp.getRoot();
    // Kept in another folder so only outputs for rec.wav are counted in dir.
    File other = tone(tmp.newFolder(), "other.wav", 3);
    open(tone(dir, "rec.wav", 10));
    cursorTo(4);
    click(R.id.charu);
    Intent pick = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
    // Feeds back a picker result pointing at the 3 s file.
    shadowOf(controller.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(other)));
    waitFor(30000, () -> files(dir, "剪辑_").size() == 1 && edit.loadingDialog == null);
    // 10 s plus the inserted 3 s.
    assertEquals(13, seconds(only(dir, "剪辑_")), 0.1);
    assertEquals(13000, edit.length, 100);
    // Intermediate pieces must be gone once the insert finishes.
    assertEquals(0, files(dir, "cut_").size());
    ShadowToast.reset();
    click(R.id.bc_btn);
    // Save finishes the activity at once; the toast appears once it is destroyed.
    assertTrue(controller.get().isFinishing());
    controller.pause().stop().destroy();
    assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    assertEquals(13, seconds(only(dir, "剪辑_")), 0.1);
  }

  @Test
  public void pastesTheCutPagesCopyAtTheCursor() throws Exception {
    File dir = tmp.getRoot();
    open(tone(dir, "rec.wav", 4));
    controller.get().viewPager.setCurrentItem(1);
    CutFragment cut = (CutFragment) controller.get().fragments.get(1);
    TextView end = cut.rootView.findViewById(R.id.endtime);
    // The end time stays at "00:00" until the cut page has loaded.
    waitFor(30000, () -> !"00:00".equals(end.getText().toString()) && cut.loadingDialog == null);
    // Clearing the clipboard path lets the wait below detect the new copy.
    PreferenceLocalDataSource.INSTANCE.setKeySharePlate("");
    cut.rootView.findViewById(R.id.fuzhi).performClick();
    waitFor(30000, () -> !PreferenceLocalDataSource.INSTANCE.getKeySharePlate().isEmpty() && cut.loadingDialog == null);
    controller.get().viewPager.setCurrentItem(0);
    shadowOf(Looper.getMainLooper()).idle();
    cursorTo(2);
    click(R.id.zhantie);
    // length above 4000 ms proves the page reloaded the pasted result: 4 s plus the copied 4 s
    // makes 8 s.
    waitFor(30000, () -> files(dir, "剪辑_").size() == 1 && edit.loadingDialog == null && edit.length > 4000);
    File pasted = only(dir, "剪辑_");
    assertEquals(8, seconds(pasted), 0.1);
    assertEquals(pasted.getPath(), edit.musicPath);
  }

  @Test
  public void speedSavesAnAtempoFile() throws Exception {
    File dir = tmp.getRoot();
    open(tone(dir, "rec.wav", 9));
    click(R.id.yinsu);
    click(edit.speedFragment.fifthView);
    click(R.id.bc_btn);
    waitFor(30000, () -> controller.get().isFinishing());
    File fast = only(dir, "剪辑_");
    // 9 s becomes 6 s while the tone stays near 440 Hz, so the speed change keeps the pitch.
    assertEquals(6, seconds(fast), 0.1);
    assertEquals(440, frequency(fast), 10);
  }

  @Test
  public void pitchSavesAWavOfTheSameLength() throws Exception {
    File dir = tmp.getRoot();
    // A wav sharing the mp3's base name, which the pitch result must not overwrite.
    File beside = tone(dir, "rec.wav", 3);
    open(tone(dir, "rec.mp3", 6));
    click(R.id.yingao);
    click(edit.pitchFragment.fifthView);
    click(R.id.bc_btn);
    waitFor(30000, () -> controller.get().isFinishing());
    File high = only(dir, "剪辑_");
    // The result is a wav even though the source is an mp3.
    assertTrue(high.getName().endsWith(".wav"));
    assertEquals(6, seconds(high), 0.15);
    assertEquals(660, frequency(high), 15);
    assertEquals(3, seconds(beside), 0.05);
    // rec.wav, rec.mp3 and one result: nothing else was written.
    assertEquals(3, dir.list().length);
  }

  @Test
  public void saveIsTakenWhilePlaying() throws Exception {
    File rec = tone(tmp.getRoot(), "rec.wav", 5);
    // Media info lets ShadowMediaPlayer prepare the file so play can start.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rec.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
    open(rec);
    click(R.id.play);
    assertTrue(edit.isPlay);
    click(R.id.bc_btn);
    assertTrue(controller.get().isFinishing());
    // Save is accepted while playing and marks the fragment as finishing.
    assertTrue(edit.isFinish);
  }

  @Test
  public void refusedPasteAndInsertSayWhyAndDeselect() throws Exception {
    File other = tone(tmp.newFolder(), "other.wav", 3);
    open(tone(tmp.getRoot(), "rec.wav", 6));
    // An empty clipboard path means there is nothing to paste.
    PreferenceLocalDataSource.INSTANCE.setKeySharePlate("");
    click(R.id.zhantie);
    assertEquals("剪切板中没有内容", ShadowToast.getTextOfLatestToast());
    assertEquals(-1, edit.flag);
    assertEquals(null, edit.loadingDialog);
    // No cursorTo here, so the cursor stays at 0, which the insert refuses.
    click(R.id.charu);
    Intent pick = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
    shadowOf(controller.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(other)));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("插入位置必须在音频中间", ShadowToast.getTextOfLatestToast());
    assertEquals(-1, edit.flag);
    assertEquals(null, edit.loadingDialog);
  }

  @Test
  public void joinsThatFailLeaveNoPiecesAndKeepTheRecording() throws Exception {
    File dir = tmp.getRoot();
    File broken = new File(tmp.newFolder(), "broken.mp3");
    // Text bytes under an .mp3 name, so joins with it fail.
    Files.write(broken.toPath(), "not audio".getBytes());
    File rec = tone(dir, "rec.wav", 6);
    open(rec);
    cursorTo(3);
    click(R.id.charu);
    Intent pick = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
    shadowOf(controller.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(broken)));
    waitFor(30000, () -> edit.loadingDialog == null);
    assertEquals(0, files(dir, "cut_").size());
    // A failed insert leaves no pieces and keeps the recording as the working file.
    assertEquals(rec.getPath(), edit.musicPath);
    // The same broken file is then tried as a paste.
    PreferenceLocalDataSource.INSTANCE.setKeySharePlate(broken.getPath());
    click(R.id.zhantie);
    waitFor(30000, () -> edit.loadingDialog == null);
    assertEquals(0, files(dir, "cut_").size());
    assertEquals(rec.getPath(), edit.musicPath);
  }

  @Test
  public void leavingWhileTheWaveformLoadsDoesNotCrash() throws Exception {
    Throwable[] thrown = new Throwable[1];
    Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
      // Only throwables whose stack mentions the fragment are kept, so unrelated crashes don't
      // fail the test.
      if (java.util.Arrays.toString(e.getStackTrace()).contains("NewMusicEditFragment")) thrown[0] = e;
    });
    try {
      // A 60 s tone keeps loading long enough to destroy the activity while the dialog is still
      // up.
      controller = openEditor(tone(tmp.getRoot(), "long.wav", 60));
      edit = (NewMusicEditFragment) controller.get().fragments.get(0);
      waitFor(30000, () -> edit.loadingDialog != null);
      controller.pause().stop().destroy();
      // The load finishes after destroy; the sleep and idle then run its posted callbacks.
      waitFor(30000, () -> edit.length > 0);
      Thread.sleep(500);
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(null, thrown[0]);
    } finally {
      // Restores the default handler so later tests are unaffected.
      Thread.setDefaultUncaughtExceptionHandler(before);
    }
  }

  @Test
  public void leavingWhileAPasteRunsCrashesNothingAndLeavesNoFiles() throws Exception {
    File dir = tmp.getRoot();
    File clip = tone(tmp.newFolder(), "clip.wav", 2);
    Crashes crashes = new Crashes();
    try (crashes) {
      open(tone(dir, "rec.wav", 6));
      cursorTo(3);
      PreferenceLocalDataSource.INSTANCE.setKeySharePlate(clip.getPath());
      click(R.id.zhantie);
      controller.pause().stop().destroy();
      // The cut writes both pieces; the join's end deletes them.
      waitFor(30000, () -> !crashes.thrown.isEmpty() || files(dir, "cut_").size() == 2);
      waitFor(30000, () -> !crashes.thrown.isEmpty() || files(dir, "cut_").isEmpty());
      Thread.sleep(500);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertEquals(List.of(), crashes.thrown);
    // The paste's result must not survive the destroyed activity.
    assertEquals(List.of(), files(dir, "剪辑_"));
  }
}
