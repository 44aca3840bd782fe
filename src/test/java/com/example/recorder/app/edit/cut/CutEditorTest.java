/*
 * Robolectric tests that drive the cut page of the editor activity on generated tone recordings in
 * a temporary folder and check what lands on disk. Each test opens the editor with openEditor,
 * switches the pager to the cut page and waits until the fragment reports a duration and has no
 * loading dialog. It then moves the two-thumb bar with synthetic touches and clicks tool buttons,
 * idling the main looper after each click. Results are judged by files found by prefix ("剪辑_" for
 * the edited working file, "cut_" for saved fades and intermediate pieces), their length and
 * sample peaks, and by toasts and fragment fields. Tests that destroy the activity mid-edit
 * collect uncaught throwables through Crashes.
 */
package com.example.recorder.app.edit.cut;

import static com.example.recorder.AudioFiles.samples;
import static com.example.recorder.AudioFiles.seconds;
import static com.example.recorder.Waits.until;
import static com.example.recorder.Waits.waitFor;
import static com.example.recorder.app.edit.EditTestAudio.files;
import static com.example.recorder.app.edit.EditTestAudio.openEditor;
import static com.example.recorder.app.edit.EditTestAudio.peak;
import static com.example.recorder.app.edit.EditTestAudio.tone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.blankj.utilcode.util.BusUtils;
import com.example.recorder.R;
import com.example.recorder.Waits.Crashes;
import com.example.recorder.app.edit.EditActivity;
import com.example.recorder.app.edit.EditTestAudio;
import com.example.recorder.data.PreferenceLocalDataSource;
import com.example.recorder.widget.TwoSeekBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The cut page ("裁剪") of EditActivity, opened on a recording through openCutWithHelp as the lists do. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EditTestAudio.class)
public class CutEditorTest {
  /**
   * Gives each test a fresh folder, so counts of every file in it start from the recordings the
   * test creates.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  /**
   * The folder whose files are counted; the last test points it at a new folder so its second half
   * counts separately.
   */
  File dir;
  File rec;
  ActivityController<EditActivity> controller;
  /**
   * Set by open to the fragment at index 1; tests read and assert its fields directly.
   */
  CutFragment cut;

  @Before
  public void setUp() throws Exception {
    dir = tmp.getRoot();
    // A 10 s tone, which select relies on when it turns seconds into fractions of the track.
    rec = tone(dir, "rec.wav", 10);
  }

  void open(File file) throws Exception {
    controller = openEditor(file);
    controller.get().viewPager.setCurrentItem(1);
    cut = (CutFragment) controller.get().fragments.get(1);
    // The page loads asynchronously, so tools are only used once durationMs is positive and the
    // loading dialog has been cleared.
    waitFor(30000, () -> cut.durationMs > 0 && cut.loadingDialog == null);
  }

  void click(View view) {
    view.performClick();
    // Runs work the click posted to the main thread, so toasts, dialogs and field changes are
    // visible to the next assertion.
    shadowOf(Looper.getMainLooper()).idle();
  }

  void click(int id) {
    click(cut.rootView.findViewById(id));
  }

  /** Drags a thumb of the two-thumb bar to a fraction of its track. */
  void drag(boolean left, double fraction) {
    TwoSeekBar bar = cut.rangeSeekBar;
    // All three touch events share this y, near the bottom of the bar where the thumbs are
    // touched.
    float y = bar.viewHeight - bar.leftThumbWidth / 2f;
    // ACTION_DOWN starts at the thumb's current x so the bar picks that thumb.
    float from = (float) (left ? bar.leftX : bar.rightX);
    // Maps the fraction onto the track between half-thumb insets: with viewWidth 1000 and thumb
    // width 40, fraction 0.5 gives 0.5 * 960 + 20 = 500.
    float to = (float) (fraction * (bar.viewWidth - bar.leftThumbWidth) + bar.leftThumbWidth / 2.0);
    bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, y, 0));
    bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, to, y, 0));
    bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to, y, 0));
  }

  /** Selects about [from, to] seconds of the 10 s recording and returns the chosen range in s. */
  double select(double from, double to) {
    // Right thumb first, then left, each as a fraction of the 10 s length: select(2, 6.5) drags to
    // 0.65 and then to 0.2.
    drag(false, to / 10);
    drag(true, from / 10);
    // Pixel mapping only lands near the asked values, so callers use the range the fragment
    // actually holds.
    return (cut.endMs - cut.startMs) / 1000.0;
  }

  File only(String prefix) {
    List<File> found = files(dir, prefix);
    // Exactly one matching file is required; the prefix labels the failure.
    assertEquals(prefix, 1, found.size());
    return found.get(0);
  }

  @Test
  public void keepWritesTheSelectionAsTheNewWorkingFile() throws Exception {
    open(rec);
    double range = select(2, 6.5);
    assertEquals(4.5, range, 0.2);
    click(R.id.baoliu);
    // Waiting for both the file and the cleared dialog makes sure the reload after writing has
    // finished before filePath is checked.
    waitFor(30000, () -> files(dir, "剪辑_").size() == 1 && cut.loadingDialog == null);
    File kept = only("剪辑_");
    assertEquals(range, seconds(kept), 0.05);
    // The kept clip becomes the working file while the original recording keeps its full 10 s.
    assertEquals(kept.getPath(), cut.filePath);
    assertEquals(10, seconds(rec), 0.05);
  }

  @Test
  public void fineTuneMovesEachEndBy100Ms() throws Exception {
    open(rec);
    click(R.id.weitiao);
    assertTrue(cut.weiTiaoFragment.isVisible());
    // Start end: three additions and one removal of 100 ms each give 200 ms.
    for (int i = 0; i < 3; i++) click(cut.weiTiaoFragment.qdAddView);
    // End starts at 10000 ms; two removals and one addition give 9900 ms, so the kept clip is 9900
    // - 200 = 9.7 s.
    for (int i = 0; i < 2; i++) click(cut.weiTiaoFragment.zdRemoveView);
    click(cut.weiTiaoFragment.qdRemoveView);
    click(cut.weiTiaoFragment.zdAddView);
    assertEquals(200, cut.startMs);
    assertEquals(9900, cut.endMs);
    click(R.id.baoliu);
    waitFor(30000, () -> files(dir, "剪辑_").size() == 1 && cut.loadingDialog == null);
    assertEquals(9.7, seconds(only("剪辑_")), 0.05);
  }

  @Test
  public void aRangeUnderOneSecondRefusesEveryButton() throws Exception {
    // A 0.8 s recording, so even the whole range is under one second.
    File shortRec = tone(dir, "short.wav", 0.8);
    open(shortRec);
    // Every tool, including play and save, must answer with the same toast.
    for (int id : new int[] {R.id.weitiao, R.id.baoliu, R.id.shanchu, R.id.shenyin, R.id.jianqie,
        R.id.fuzhi, R.id.play, R.id.bc_btn}) {
      ShadowToast.reset();
      click(id);
      assertEquals("选取区域不能小于1秒", ShadowToast.getTextOfLatestToast());
    }
    assertEquals(-1, cut.selectedTool);
    assertFalse(controller.get().isFinishing());
    // Only rec.wav and short.wav exist, so no tool wrote anything.
    assertEquals(2, dir.list().length);
  }

  @Test
  public void deleteJoinsWhatIsLeftAroundTheSelection() throws Exception {
    open(rec);
    double range = select(3, 6);
    click(R.id.shanchu);
    waitFor(30000, () -> files(dir, "剪辑_").size() == 1 && cut.loadingDialog == null);
    assertEquals(10 - range, seconds(only("剪辑_")), 0.1);
    // The pieces split off around the selection are gone once the join has finished.
    assertEquals(0, files(dir, "cut_").size());
  }

  @Test
  public void deletingEverythingLeavesTheRecordingAsItWas() throws Exception {
    open(rec);
    ShadowToast.reset();
    // With no selection the range spans the whole recording, so deleting would leave nothing
    // behind.
    click(R.id.shanchu);
    waitFor(30000, () -> cut.loadingDialog == null);
    assertEquals("剩余区域过小", ShadowToast.getTextOfLatestToast());
    assertEquals(rec.getPath(), cut.filePath);
    // Only rec.wav remains and filePath is unchanged: nothing was written.
    assertEquals(1, dir.list().length);
  }

  @Test
  public void fadesRenderIntoTheSavedClip() throws Exception {
    open(rec);
    double range = select(2, 8);
    click(R.id.shenyin);
    // Each fade button opens a time dialog; choosing an option sets that fade's length.
    click(cut.songFragment.fadeInView);
    click(cut.songFragment.timeDialog.getDialog().findViewById(R.id.v_two));
    click(cut.songFragment.fadeOutView);
    click(cut.songFragment.timeDialog.getDialog().findViewById(R.id.v_first));
    assertEquals("2秒", cut.songFragment.fadeInTimeText.getText().toString());
    // Save renders the fades and finishes the activity; the result is a "cut_" file.
    click(R.id.bc_btn);
    waitFor(30000, () -> controller.get().isFinishing());
    File faded = only("cut_");
    assertEquals(range, seconds(faded), 0.1);
    short[] s = samples(faded);
    // 2.5–3 s lies inside a 6 s clip and past the 2 s fade-in, so it serves as the full-volume
    // reference for both ends.
    assertTrue(peak(s, 0, 0.2) < peak(s, 2.5, 3) / 4);
    assertTrue(peak(s, range - 0.2, range) < peak(s, 2.5, 3) / 4);
    assertTrue(rec.exists());
  }

  @Test
  public void muteSilencesExactlyTheSelection() throws Exception {
    open(rec);
    select(3.4, 6.6);
    // Reads the range actually held, since the drag only approximates 3.4–6.6 s.
    double from = cut.startMs / 1000.0, to = cut.endMs / 1000.0;
    click(R.id.shenyin);
    click(cut.songFragment.muteView);
    waitFor(30000, () -> files(dir, "剪辑_").size() == 1 && cut.loadingDialog == null);
    File muted = only("剪辑_");
    assertEquals(10, seconds(muted), 0.05);
    short[] s = samples(muted);
    // 50 ms inside each edge must be exact silence, while 150–250 ms outside must still carry the
    // tone.
    assertEquals(0, peak(s, from + 0.05, to - 0.05));
    assertTrue(peak(s, from - 0.25, from - 0.15) > 3000);
    assertTrue(peak(s, to + 0.15, to + 0.25) > 3000);
  }

  @Test
  public void cutAndCopyPutTheRangeOnTheClipboard() throws Exception {
    open(rec);
    double range = select(1, 4);
    click(R.id.fuzhi);
    waitFor(30000, () -> cut.selectedTool == -1 && cut.loadingDialog == null);
    // The clipboard is a file path kept in preferences; copying leaves the working file unchanged.
    File copy = new File(PreferenceLocalDataSource.INSTANCE.getKeySharePlate());
    assertEquals(range, seconds(copy), 0.05);
    assertEquals(rec.getPath(), cut.filePath);

    // Cutting also puts the range on the clipboard, in a "shareplate_" file, and afterwards the
    // working file is asserted to last as long as the range.
    click(R.id.jianqie);
    waitFor(30000, () -> cut.selectedTool == -1 && cut.loadingDialog == null);
    File plate = new File(PreferenceLocalDataSource.INSTANCE.getKeySharePlate());
    assertTrue(plate.getName().startsWith("shareplate_"));
    assertEquals(range, seconds(plate), 0.05);
    assertEquals(range, seconds(new File(cut.filePath)), 0.05);
  }

  @Test
  public void playsTheRangeAndLoops() throws Exception {
    open(rec);
    select(2, 5);
    // Registers 10 s of media info so ShadowMediaPlayer can prepare the recording.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rec.getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
    // Clicked before play; the test then expects playback to come back to the start of the range.
    click(R.id.xh_btn);
    click(R.id.play);
    waitFor(30000, () -> cut.playerSeekBar.getProgress() >= cut.startMs);
    // Progress must begin near startMs, not at 0.
    assertTrue(cut.playerSeekBar.getProgress() < cut.startMs + 500);
    // Advances the main looper clock by the range plus 100 ms so playback passes endMs.
    ShadowLooper.idleMainLooper(cut.endMs - cut.startMs + 100, TimeUnit.MILLISECONDS);
    waitFor(30000, () -> cut.playerSeekBar.getProgress() >= cut.endMs);
    // Progress falling back under start + 500 ms after reaching endMs shows the range looped.
    waitFor(30000, () -> cut.playerSeekBar.getProgress() < cut.startMs + 500);
    assertTrue(cut.playing);
    click(R.id.play);
    assertFalse(cut.playing);
  }

  @Test
  public void aFadeOutLongerThanTheSelectionFadesTheWholeClip() throws Exception {
    open(rec);
    double range = select(4, 6);
    click(R.id.shenyin);
    click(cut.songFragment.fadeOutView);
    // Picks the v_five option for a selection of only about 2 s.
    click(cut.songFragment.timeDialog.getDialog().findViewById(R.id.v_five));
    click(R.id.bc_btn);
    waitFor(30000, () -> controller.get().isFinishing());
    File faded = only("cut_");
    assertEquals(range, seconds(faded), 0.1);
    short[] s = samples(faded);
    // The end must be under a quarter of the start's peak, so the fade covers the whole clip.
    assertTrue(peak(s, range - 0.2, range) < peak(s, 0, 0.2) / 4);
  }

  /** A .3gpp recording: the editor opens it, but ffmpeg writes no file by that name, so every edit fails. */
  File memo() throws Exception {
    File memo = new File(dir, "memo.3gpp");
    // Renaming an m4a tone gives a .3gpp file that opens but cannot be edited.
    assertTrue(tone(dir, "memo.m4a", 10).renameTo(memo));
    return memo;
  }

  @Test
  public void aFailedEditKeepsTheWorkingFile() throws Exception {
    File memo = memo();
    open(memo);
    select(2, 6);
    for (View tool : new View[] {cut.baoliuButton, cut.jianqieButton, cut.shanchuButton, cut.shenyinButton}) {
      click(tool);
      // The mute tool acts only after its own button on the song page.
      if (tool == cut.shenyinButton) click(cut.songFragment.muteView);
      waitFor(30000, () -> cut.loadingDialog == null);
      // Each failed edit must leave the opened file as the working file.
      assertEquals(memo.getPath(), cut.filePath);
    }
  }

  @Test
  public void aFailedFadeRenderUnlocksTheToolsAndSavesNothing() throws Exception {
    open(memo());
    click(R.id.shenyin);
    click(cut.songFragment.fadeInView);
    click(cut.songFragment.timeDialog.getDialog().findViewById(R.id.v_two));
    ShadowToast.reset();
    // Play with a fade set renders first; that render fails here, so the player must not start and
    // the failure toast shows.
    click(R.id.play);
    waitFor(30000, () -> cut.loadingDialog == null);
    assertFalse(cut.playing);
    assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
    // Save must also fail without a success toast, even once the activity is destroyed.
    click(R.id.bc_btn);
    waitFor(30000, () -> cut.loadingDialog == null);
    ShadowToast.reset();
    controller.pause().stop().destroy();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse("保存成功".equals(ShadowToast.getTextOfLatestToast()));
  }

  @Test
  public void leavingWhileAnEditReloadsDoesNotCrash() throws Exception {
    Crashes crashes = new Crashes();
    // Try-with-resources on an existing variable; crashes gathered inside are asserted after it
    // closes.
    try (crashes) {
      open(rec);
      select(2, 6);
      click(R.id.baoliu);
      // Tool deselection marks the edit as done and reloading; the activity is destroyed at that
      // point.
      waitFor(30000, () -> cut.selectedTool == -1);
      controller.pause().stop().destroy();
      // Polls until a crash is recorded or polling gives up, giving the reload time to run after
      // destroy.
      until(30, 100, () -> !crashes.thrown.isEmpty());
    }
    // Compared with an empty list so a failure prints the throwables.
    assertEquals(new ArrayList<Throwable>(), crashes.thrown);
  }

  @Test
  public void leavingWhileADeleteRunsCrashesNothingAndLeavesNoFiles() throws Exception {
    Crashes crashes = new Crashes();
    try (crashes) {
      open(rec);
      select(3, 6);
      click(R.id.shanchu);
      controller.pause().stop().destroy();
      // The split writes both parts; the join's end deletes them.
      waitFor(30000, () -> !crashes.thrown.isEmpty() || files(dir, "cut_").size() == 2);
      waitFor(30000, () -> !crashes.thrown.isEmpty() || files(dir, "cut_").isEmpty());
      // A condition that is never true just spends the polling time, letting late callbacks run.
      until(5, 100, () -> false);
    }
    assertEquals(new ArrayList<Throwable>(), crashes.thrown);
    // Neither pieces nor a joined result may outlive the destroyed activity.
    assertEquals(Arrays.asList("rec.wav"), Arrays.asList(dir.list()));
  }

  /** Stands for the recording lists, which refresh on these posts. */
  public static class Lists {
    /**
     * Tags in the order posts arrive, checked against the order save sends them.
     */
    final List<String> refreshed = new ArrayList<>();

    @BusUtils.Bus(tag = "allrecoder_fragment_refresh")
    public void all() {
      refreshed.add("all");
    }

    @BusUtils.Bus(tag = "folder_fragment_refresh")
    public void folders() {
      refreshed.add("folders");
    }

    @BusUtils.Bus(tag = "folder_recorder_change")
    public void folder() {
      refreshed.add("folder");
    }
  }

  @Test
  public void saveKeepsTheResultBesideTheOriginalAndLeavingDropsIt() throws Exception {
    open(rec);
    select(2, 6);
    click(R.id.baoliu);
    waitFor(30000, () -> files(dir, "剪辑_").size() == 1 && cut.loadingDialog == null);
    ShadowToast.reset();
    Lists lists = new Lists();
    BusUtils.register(lists);
    click(R.id.bc_btn);
    controller.pause().stop().destroy();
    shadowOf(Looper.getMainLooper()).idle();
    BusUtils.unregister(lists);
    assertEquals(Arrays.asList("all", "folders", "folder"), lists.refreshed);
    // The success toast shows after the activity is gone, once the main looper idles.
    assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    assertEquals(4, seconds(only("剪辑_")), 0.2);
    assertTrue(rec.exists());

    // A new folder keeps the second half's file counts separate from the saved result above.
    dir = tmp.newFolder();
    open(tone(dir, "rec2.wav", 10));
    select(2, 6);
    click(R.id.baoliu);
    waitFor(30000, () -> files(dir, "剪辑_").size() == 1 && cut.loadingDialog == null);
    // Closing without saving, then destroying, must remove the unsaved "剪辑_" result.
    click(controller.get().findViewById(R.id.close));
    controller.pause().stop().destroy();
    assertEquals(0, files(dir, "剪辑_").size());
  }
}
