/*
 * Exercises the single-folder screen under Robolectric, using three recordings in 工作: a.mp3 (10 s,
 * newest), b.wav (20 s) and c.m4a (30 s, oldest), which the list shows as rows 0, 1 and 2. Each
 * test opens the screen through one of FolderDetailActivity's static starters and builds the
 * activity from the intent that starter fired. It then drives the rows, the PlayFragment player
 * bar and the bottom sheets. The private AudioPlayer is read by reflection to check index, mode
 * and playback; it is null while nothing plays. Advancing the main looper's clock lets recordings
 * run to their end.
 */
package com.example.recorder.app.folder.detail;

import static com.example.recorder.app.folder.FolderTestFiles.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.BusUtils;
import com.blankj.utilcode.util.UriUtils;
import com.example.recorder.AudioFiles;
import com.example.recorder.R;
import com.example.recorder.Waits;
import com.example.recorder.app.ahome.StartRecorderActiviy;
import com.example.recorder.app.moveorcopy.MoveOrCopyActivity;
import com.example.recorder.app.play.PlayFragment;
import com.example.recorder.bean.DeleteBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

import app.data.TrashCache;
import app.dialog.FinishDialog;
import app.dialog.RenameDialog;
import app.media.player.AudioPlayer;

/** One folder: its list, playback through the player bar, record/import into it and the row actions. */
@RunWith(RobolectricTestRunner.class)
public class FolderDetailTest {
    /**
     * A plain activity whose started intents are captured, so each starter's own intent launches
     * the screen.
     */
    private final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
    private ActivityController<FolderDetailActivity> controller;
    private FolderDetailActivity activity;
    private PlayFragment bar;
    private File work;
    private File a, b, c;

    @Before
    public void setUp() throws Exception {
        work = folderDir("工作");
        // Sizes add up to 2097152 bytes. The modification times order the list as a, b, c.
        a = recording(work, "a.mp3", 1048576, 10_000, 3_000_000L);
        b = recording(work, "b.wav", 524288, 20_000, 2_000_000L);
        c = recording(work, "c.m4a", 524288, 30_000, 1_000_000L);
    }

    @After
    public void tearDown() throws Exception {
        // Any player is stopped before the screen is destroyed. controller is set only by open(),
        // which every test calls.
        if (player() != null) {
            player().stop();
        }
        controller.destroy();
        clean();
    }

    /** Opens the screen with the intent the given starter builds. */
    private void open(BiConsumer<Context, String> starter, String path) {
        starter.accept(caller, path);
        // getNextStartedActivity hands back the intent the starter just fired from caller.
        controller = Robolectric.buildActivity(FolderDetailActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
        activity = controller.get();
        bar = (PlayFragment) activity.getSupportFragmentManager().findFragmentById(R.id.play);
        idle();
    }

    /** The bottom sheet on top (the app's dialog fragments all show under this tag). */
    private DialogFragment dialog() {
        // Returns null when no sheet is showing, so callers open one first.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tag");
    }

    private AudioPlayer player() throws Exception {
        // The field is private, so it is read by reflection; null means no player exists at that
        // moment.
        java.lang.reflect.Field field = FolderDetailActivity.class.getDeclaredField("player");
        field.setAccessible(true);
        return (AudioPlayer) field.get(activity);
    }

    private View rowView(int i) {
        return row(activity.findViewById(R.id.recycleview), i);
    }

    private void click(int id) {
        bar.rootView.findViewById(id).performClick();
        // Each click is followed by an idle so the player's reaction has been applied before
        // asserting.
        idle();
    }

    private boolean selected(int i) {
        // A row counts as selected when its select icon was created from dot_select.
        return shadowOf(((android.widget.ImageView) rowView(i).findViewById(R.id.select)).getDrawable()).getCreatedFromResId() == R.drawable.dot_select;
    }

    @Test
    public void playsTheTappedRecordingAndThePlayerBarControlsIt() throws Exception {
        open(FolderDetailActivity::start, work.getPath());
        assertEquals("工作", text(activity.getWindow().getDecorView(), R.id.name));
        // 2097152 / 1048576 = 2.00, shown with two decimals.
        assertEquals("共3个录音，2.00Mb", text(activity.getWindow().getDecorView(), R.id.title));
        assertEquals("a", text(rowView(0), R.id.name));
        // Row 1 is b.wav, whose 20000 ms shows as 00:20.
        assertEquals("00:20", text(rowView(1), R.id.time));

        rowView(1).findViewById(R.id.parent).performClick();
        idle();
        assertTrue(player().getPlayer().isPlaying());
        assertEquals(1, player().getCurrentIndex());
        assertFalse(bar.isHidden());
        assertEquals("00:20", text(bar.rootView, R.id.endtime));

        // The play button toggles between pause and resume.
        click(R.id.play);
        assertFalse(player().getPlayer().isPlaying());
        click(R.id.play);
        assertTrue(player().getPlayer().isPlaying());

        int at = player().getCurrentPosition();
        // Each jump moves 5000 ms; the 50 ms tolerance allows for clock movement between reads.
        click(R.id.n_five_minute);
        assertEquals(at + 5000, player().getCurrentPosition(), 50);
        click(R.id.b_five_minute);
        assertEquals(at, player().getCurrentPosition(), 50);
        SeekBar seek = bar.rootView.findViewById(R.id.sb_player);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
        // The listener is called by hand around setProgress so that the change counts as a user
        // drag. The seek goes to 12000 ms, inside b's 20 s.
        drag.onStartTrackingTouch(seek);
        seek.setProgress(12_000);
        drag.onStopTrackingTouch(seek);
        idle();
        assertEquals(12_000, player().getCurrentPosition(), 50);

        // Next and back also move the row highlight; two backs from index 2 reach index 0.
        click(R.id.next);
        assertEquals(2, player().getCurrentIndex());
        assertTrue(selected(2));
        click(R.id.back);
        click(R.id.back);
        assertEquals(0, player().getCurrentIndex());
        assertTrue(selected(0));

        // After the toggle playMode is 2. a.mp3 lasts 10 s, so 11 s later the player is again at
        // index 0 and playing, repeating the same recording.
        click(R.id.playType);
        assertEquals(2, player().playMode);
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertEquals(0, player().getCurrentIndex());
        assertTrue(player().getPlayer().isPlaying());

        // Closing drops the player, hides the bar and clears the highlight.
        activity.findViewById(R.id.close).performClick();
        idle();
        assertNull(player());
        assertTrue(bar.isHidden());
        assertFalse(selected(0));
    }

    @Test
    public void playsTheWholeFolderOrOnlyTheChosenOne() throws Exception {
        // Folder autoplay starts at index 0 in mode 3 and moves to index 1 once a's 10 s have
        // passed.
        open((ctx, path) -> FolderDetailActivity.startAndPlay(ctx, path, true), work.getPath());
        assertEquals(0, player().getCurrentIndex());
        assertEquals(3, player().playMode);
        assertTrue(player().getPlayer().isPlaying());
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertEquals(1, player().getCurrentIndex());
        // The reference is kept so its inner player can be checked after the screen is destroyed.
        AudioPlayer whole = player();
        controller.destroy();
        assertNull(whole.getPlayer()); // leaving the screen ends its playback

        // Play-one opens on c's path but still lists the whole folder. c is row 2, and in mode 1
        // playback ends after its 30 s instead of moving on.
        open((ctx, path) -> FolderDetailActivity.startPlayOne(ctx, path, true), c.getPath());
        assertEquals("共3个录音，2.00Mb", text(activity.getWindow().getDecorView(), R.id.title));
        assertEquals(2, player().getCurrentIndex());
        assertEquals(1, player().playMode);
        assertTrue(selected(2));
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertNull(player().getPlayer());
    }

    @Test
    public void sleepTimerClosesThePlayerAndCanBeCancelled() throws Exception {
        open(FolderDetailActivity::start, work.getPath());
        rowView(0).findViewById(R.id.parent).performClick();
        idle();

        // Opening the timer sheet pauses playback; picking an option resumes it and shows the
        // countdown text.
        click(R.id.timestop);
        assertFalse(player().getPlayer().isPlaying());
        DialogFragment times = dialog();
        times.getDialog().findViewById(R.id.v_five).performClick();
        idle();
        assertTrue(player().getPlayer().isPlaying());
        assertEquals(View.VISIBLE, bar.rootView.findViewById(R.id.timetext).getVisibility());
        // Tapping the countdown asks for confirmation; confirming cancels the timer and the timer
        // button shows again.
        bar.rootView.findViewById(R.id.timetext).performClick();
        ((FinishDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        assertEquals(View.VISIBLE, bar.rootView.findViewById(R.id.timestop).getVisibility());

        click(R.id.timestop);
        dialog().getDialog().findViewById(R.id.v_five).performClick();
        // The stop time is forced to 0 so the test need not wait out the chosen period; it then
        // polls until the bar hides.
        bar.stopTimeMillis = 0;
        Waits.until(200, 25, () -> bar.isHidden());
        assertTrue(bar.isHidden());
        assertNull(player());
    }

    @Test
    public void recordsAndImportsIntoTheFolder() throws Exception {
        open(FolderDetailActivity::start, work.getPath());
        activity.findViewById(R.id.add_btn).performClick();
        idle();
        DialogFragment add = dialog();
        add.getDialog().findViewById(R.id.v_recorder).performClick();
        Intent record = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartRecorderActiviy.class.getName(), record.getComponent().getClassName());
        // The recorder is told to save into this folder; the path carries a trailing slash.
        assertEquals(work.getPath() + "/", record.getStringExtra("path"));

        // The picked file lies outside the folder. known() registers the path its copy will get
        // inside the folder, so a duration is found for it there.
        File picked = recording(recorderDir(), "外部.mp3", 2048, 4000, 1000L);
        known(new File(work, "外部.mp3"), 4000);
        activity.findViewById(R.id.add_btn).performClick();
        idle();
        dialog().getDialog().findViewById(R.id.v_daoru).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("audio/*", pick.getType());
        // The pick comes back as a file URI with RESULT_OK, as a content picker returns it on
        // success.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        assertTrue(new File(work, "外部.mp3").exists());
        // 2097152 + 2048 = 2099200 bytes, 2.0020 Mb, still shown as 2.00Mb.
        assertEquals("共4个录音，2.00Mb", text(activity.getWindow().getDecorView(), R.id.title));

        // A provider's audio that no file stands behind any more: the import fails and says so.
        activity.findViewById(R.id.add_btn).performClick();
        idle();
        dialog().getDialog().findViewById(R.id.v_daoru).performClick();
        pick = shadowOf(activity).getNextStartedActivity();
        // file2Uri of a file that does not exist.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(UriUtils.file2Uri(new File(recorderDir(), "gone.mp3"))));
        idle();
        assertEquals("✗ 导入失败", ShadowToast.getTextOfLatestToast());
        assertEquals("共4个录音，2.00Mb", text(activity.getWindow().getDecorView(), R.id.title));
    }

    @Test
    public void aRowActionEndsTheFolderAutoplayAndARenameOntoATakenNameFails() throws Exception {
        // x.wav is the oldest, so the rows are a, b, c, x.
        recording(work, "x.wav", 1024, 1000, 500_000L);
        open((ctx, path) -> FolderDetailActivity.startAndPlay(ctx, path, true), work.getPath());
        known(new File(work, "周会.wav"), 20_000);
        // Row 1 is b.wav. The new name is typed without an extension, and the file keeps .wav.
        rowView(1).findViewById(R.id.newName).performClick();
        RenameDialog rename = (RenameDialog) ShadowDialog.getLatestDialog();
        rename.nameInput.setText("周会");
        rename.confirmButton.performClick();
        idle();
        assertTrue(new File(work, "周会.wav").exists());
        assertNull(player()); // the refresh after the rename does not start the folder again
        assertTrue(bar.isHidden());

        // Row 3 is still x.wav. Renaming it to 周会 collides with 周会.wav, so the file stays and the
        // dialog stays open.
        rowView(3).findViewById(R.id.newName).performClick();
        rename = (RenameDialog) ShadowDialog.getLatestDialog();
        rename.nameInput.setText("周会");
        rename.confirmButton.performClick();
        idle();
        assertEquals("✗ 修改失败", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(work, "x.wav").exists());
        assertTrue(rename.isShowing());
    }

    @Test
    public void aReloadWhilePlayingKeepsThePlayingRecordingSelected() throws Exception {
        open(FolderDetailActivity::start, work.getPath());
        rowView(1).findViewById(R.id.parent).performClick();
        idle();
        // d is newest, so after the reload b moves from row 1 to row 2.
        recording(work, "d.mp3", 1024, 5000, 4_000_000L); // a new take lands on top of the list
        // Posting this bus tag makes the screen reload its list.
        BusUtils.post("folder_recorder_change");
        idle();
        assertTrue(selected(2));
        // Row 3 is now c.m4a; the playlist entry at the current index must be that same file.
        rowView(3).findViewById(R.id.parent).performClick();
        idle();
        assertEquals(c, player().playlist.get(player().getCurrentIndex()));
        assertTrue(player().getPlayer().isPlaying());

        // e pushes c from row 3 to row 4; share must still send c, the recording that is playing.
        recording(work, "e.mp3", 1024, 5000, 5_000_000L);
        BusUtils.post("folder_recorder_change");
        idle();
        assertTrue(selected(4));
        click(R.id.share);
        // The chooser carries the share intent in EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(UriUtils.file2Uri(c), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void rowRenameTrashAndRingtone() throws Exception {
        open(FolderDetailActivity::start, work.getPath());
        // Registered before the rename so the renamed file has a duration. Row 0 is a.mp3, so it
        // becomes 周会.mp3 and stays on top.
        known(new File(work, "周会.mp3"), 10_000);
        rowView(0).findViewById(R.id.newName).performClick();
        RenameDialog rename = (RenameDialog) ShadowDialog.getLatestDialog();
        rename.nameInput.setText("周会");
        rename.confirmButton.performClick();
        idle();
        assertTrue(new File(work, "周会.mp3").exists());
        assertEquals("周会", text(rowView(0), R.id.name));

        // A 7-byte b.wav already lies in the bin. The trashed b.wav must land at another path and
        // leave that file untouched.
        known(new File(deleteDir(), "b.wav"), 20_000);
        recording(deleteDir(), "b.wav", 7, 1000, 1000L); // a file of that name already in the bin stays
        rowView(1).findViewById(R.id.delete).performClick();
        ((FinishDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        idle();
        assertTrue(new File(deleteDir(), "b.wav").exists());
        // What remains is 周会.mp3 (1048576 bytes) and c.m4a (524288 bytes): 1572864 bytes, 1.50Mb.
        assertEquals("共2个录音，1.50Mb", text(activity.getWindow().getDecorView(), R.id.title));
        DeleteBean bean = TrashCache.getInstance().getTrash().get(0);
        assertEquals(b.getPath(), bean.getOldPath());
        assertEquals(7, new File(deleteDir(), "b.wav").length());
        assertEquals(524288, new File(bean.getNewPath()).length());

        // Row 1 is now c.m4a; its ringtone action sets the default ringtone.
        rowView(1).findViewById(R.id.lingshen).performClick();
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
    }

    /**
     * Opens the row's more sheet and taps one action. Returns the started intent's class name, its
     * action for an implicit intent, or null if nothing started.
     */
    private String more(int row, int action) {
        rowView(row).findViewById(R.id.more).performClick();
        idle();
        dialog().getDialog().findViewById(action).performClick();
        idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started == null ? null : started.getComponent() == null ? started.getAction() : started.getComponent().getClassName();
    }

    @Test
    public void moreEditsMixesConvertsCopiesMovesAndShares() throws Exception {
        File wav = new File(work, "z.wav");
        AudioFiles.sine(wav, 1, 440);
        // z.wav is newest, so it sits at row 0 ahead of a.mp3.
        wav.setLastModified(9_000_000L);
        known(wav, 1000);
        open(FolderDetailActivity::start, work.getPath());

        // Registered so the converted file has a duration once it is listed.
        known(new File(work, "z.mp3"), 1000);
        more(0, R.id.v_convert);
        dialog().getDialog().findViewById(R.id.v_one_type).performClick();
        // The test polls until the wav is gone, then expects z.mp3 with content in its place.
        Waits.until(200, 25, () -> !wav.exists());
        assertTrue(new File(work, "z.mp3").length() > 0);
        assertEquals("z", text(rowView(0), R.id.name));
        assertEquals("mp3", text(rowView(0), R.id.type));

        // After conversion row 1 is a.mp3; the edit and mix screens are named by string.
        assertEquals("com.example.recorder.app.edit.EditActivity", more(1, R.id.v_edit));
        assertEquals("com.example.recorder.app.edit.MixActivity", more(1, R.id.v_mix));
        assertEquals(MoveOrCopyActivity.class.getName(), more(1, R.id.v_move));
        // Share starts a chooser with no component, so more() returns its action.
        assertEquals(Intent.ACTION_CHOOSER, more(1, R.id.v_share));
        known(new File(work, "copy_a.mp3"), 10_000);
        // Copy writes copy_a.mp3 into the same folder.
        more(1, R.id.v_copy);
        assertTrue(new File(work, "copy_a.mp3").exists());
    }
}
