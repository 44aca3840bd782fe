/*
 * Drives MainActivity as the launcher intent opens it, with the local BackendServer answering the
 * app's requests and ShadowMediaPlayer reporting every file as 20 s long. setUp clears
 * preferences, the cached app config and the recordings, folders and bin directories, so each test
 * starts from an empty home page. Each launch is kept in launched so that tearDown can take it
 * down. Tests act through helpers that click a view and then idle the main looper, read the list
 * through the fragment's adapter and view holders, and report which activity or intent a click
 * started; work finished on other threads is awaited with Waits.waitFor.
 */
package com.example.recorder.app;

import static com.example.recorder.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.alipay.sdk.app.AuthTaskPaid;
import com.blankj.utilcode.util.BusUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.example.recorder.AudioFiles;
import com.example.recorder.R;
import com.example.recorder.app.allrecoder.AllRecoderFragment;
import com.example.recorder.app.amain.MainFragment;
import com.example.recorder.app.amine.MineFragment;
import com.example.recorder.app.movead.MoveAdActivity;
import com.example.recorder.app.play.PlayFragment;
import com.example.recorder.bean.AllRecorderBean;
import com.example.recorder.data.GlobalDataRepository;
import com.example.recorder.data.PreferenceLocalDataSource;
import com.example.recorder.server.BackendServer;
import com.zlw.main.recorderlib.RecordManager;
import com.zlw.main.recorderlib.recorder.RecordConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.audio2.FileUtils;
import app.data.TrashCache;
import app.media.player.AudioPlayer;

/** The home screen as the launcher opens it: tabs, the recordings list and its player, Mine, ads. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private Application app;
    private File recorderDir;
    /**
     * Every controller made by launch, so that tearDown reaches each activity, including the
     * second one in tests that launch twice.
     */
    private final List<ActivityController<MainActivity>> launched = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Utils.init(app);
        // Started before any activity, so the app's config and VIP requests have a server to
        // answer them.
        BackendServer.shared();
        // What the device's decoder reports for every recording: 20 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
        SPUtils.getInstance().clear();
        // With preferences cleared the next launch would count as a first open; marking it seen
        // keeps the consent dialog away unless a test sets the flag again.
        PreferenceLocalDataSource.INSTANCE.setKeyFirstOpen(false);
        // Drops any config fetched by an earlier test, so ads and banners depend only on this
        // test's own launches.
        GlobalDataRepository.INSTANCE.setAppConfigBean(null);
        recorderDir = new File(FileUtils.getRecorderDir(app));
        com.blankj.utilcode.util.FileUtils.deleteAllInDir(recorderDir);
        com.blankj.utilcode.util.FileUtils.deleteAllInDir(FileUtils.getFolderDir(app));
        com.blankj.utilcode.util.FileUtils.deleteAllInDir(FileUtils.getDeleteDir(app));
    }

    @After
    public void tearDown() {
        // Takes each activity launched in the test through pause, stop and destroy.
        for (ActivityController<MainActivity> c : launched) c.pause().stop().destroy();
        SPUtils.getInstance().clear();
        GlobalDataRepository.INSTANCE.setAppConfigBean(null);
    }

    private MainActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs create, start and resume on the activity.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        launched.add(c);
        idle();
        return c.get();
    }

    /** Starts the app and waits for its config from the backend (ads on: not VIP, server_time today). */
    private MainActivity launchWithConfig() throws InterruptedException {
        MainActivity activity = launch();
        // 500 tries 20 ms apart give the backend's config answer about 10 s.
        waitFor(500, 20, () -> GlobalDataRepository.INSTANCE.getAppConfig() != null);
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View root, int id) {
        // performClick runs the listener directly; idle then drains whatever the listener posted
        // to the main looper.
        root.findViewById(id).performClick();
        idle();
    }

    private static void click(DialogFragment dialog, int id) {
        click(dialog.getDialog().getWindow().getDecorView(), id);
    }

    /** The latest plain dialog (RenameDialog, FinishDialog): type the text and confirm. */
    private static void confirm(String text, int confirmId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A null text confirms the dialog as it stands, for dialogs such as the delete
        // confirmation that have no name field.
        if (text != null) ((EditText) dialog.findViewById(R.id.newname)).setText(text);
        click(dialog.getWindow().getDecorView(), confirmId);
    }

    /** A recording of the given size, last changed at the given time. */
    private File recording(String name, long modified, int bytes) throws Exception {
        File file = new File(recorderDir, name);
        FileIOUtils.writeFileFromBytesByStream(file, new byte[bytes]);
        // The list sorts by this time, newest first, and the byte count feeds the size shown in
        // the header.
        file.setLastModified(modified);
        return file;
    }

    private static MainFragment home(MainActivity activity) {
        // Fragment 0 of the activity's pager is the home page; fragment 1 is Mine.
        return (MainFragment) activity.fragments.get(0);
    }

    private static AllRecoderFragment list(MainActivity activity) {
        return home(activity).allRecorderFragment;
    }

    private static List<String> names(AllRecoderFragment list) {
        List<String> names = new ArrayList<>();
        for (AllRecorderBean bean : list.adapter.items) names.add(bean.getFile().getName());
        return names;
    }

    private static AllRecoderFragment.AllRecoderHolder row(AllRecoderFragment list, int position) {
        // RecyclerView returns null for a row that is not laid out, so the helpers only work on
        // rows on screen.
        return (AllRecoderFragment.AllRecoderHolder) list.recyclerView.findViewHolderForAdapterPosition(position);
    }

    /** Opens a row's more dialog and picks an action. */
    private static void more(AllRecoderFragment list, int position, int action) {
        row(list, position).moreButton.performClick();
        idle();
        click(list.moreDialog, action);
    }

    private static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Unwraps a chooser so the result names the inner action, such as ACTION_SEND.
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // An explicit intent yields the component's short class name, for example
        // .app.edit.EditActivity; an implicit one yields its action.
        return intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction();
    }

    @Test
    public void startShowsTheHomePageConsentOnceAndExitsOnTheSecondBack() throws Exception {
        // The VIP value 1 set here is replaced later by the backend's answer of 0, which turns ads
        // on.
        PreferenceLocalDataSource.INSTANCE.setKeyFirstOpen(true);
        PreferenceLocalDataSource.INSTANCE.setKeyUserVip("1");
        MainActivity activity = launch();
        MainFragment home = home(activity);
        click(home.rootView, R.id.wenjianjia_btn);
        assertEquals(1, home.viewPager.getCurrentItem());
        click(home.rootView, R.id.huishouzhan_btn);
        assertEquals(2, home.viewPager.getCurrentItem());
        click(activity.getWindow().getDecorView(), R.id.iv_mine_bg);
        // The Mine button switches the activity's own pager, not the home page's.
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertTrue(activity.fragments.get(1).isResumed());

        click(activity.firstAgreeDialog, R.id.tv_agree);
        assertFalse(PreferenceLocalDataSource.INSTANCE.getKeyFirstOpen());
        // A second launch reads the stored first-open flag and builds no consent dialog.
        assertNull(launch().firstAgreeDialog);

        // The VIP check and the app config come from the backend stand-in.
        waitFor(500, 20, () -> GlobalDataRepository.INSTANCE.getAppConfig() != null);
        waitFor(500, 20, () -> PreferenceLocalDataSource.INSTANCE.getKeyUserVip().equals("0"));
        assertTrue(GlobalDataRepository.INSTANCE.showAd());

        // The first back only shows a toast; the second calls System.exit(0), which the temporary
        // SecurityManager turns into an exception so the test run keeps going.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.dispatchKeyEvent(back);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            activity.dispatchKeyEvent(back);
            fail("no exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Removed in finally, so later tests run with no security manager.
            System.setSecurityManager(null);
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recordingsListNewestFirstRefreshedByPullAndByTheBus() throws Exception {
        recording("旧.wav", 1_000_000_000L, 1048576);
        recording("b.mp3", 2_000_000_000L, 524288);
        AllRecoderFragment list = list(launch());
        assertEquals(List.of("b.mp3", "旧.wav"), names(list));
        // 1,048,576 + 524,288 = 1,572,864 bytes, which is 1.50 in units of 1,048,576 bytes.
        assertEquals("共2个录音，1.50Mb", list.countText.getText().toString());

        recording("c.m4a", 3_000_000_000L, 10);
        // c.m4a was written after the launch, so it shows up only once this refresh event reloads
        // the list.
        BusUtils.post("allrecoder_fragment_refresh");
        idle();
        assertEquals(List.of("c.m4a", "b.mp3", "旧.wav"), names(list));

        recording("d.aac", 4_000_000_000L, 10);
        View ptr = list.refreshLayout;
        // Dragging down 390 px in 20 px steps from y = 10 pulls the refresh layout far enough to
        // trigger a reload.
        ptr.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 400; y += 20) ptr.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 100, y, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(0, 400, MotionEvent.ACTION_UP, 100, 400, 0));
        // Polled instead of idled once, so the check holds whenever the reload finishes.
        waitFor(500, 20, () -> list.adapter.items.size() == 4);
        assertEquals("d.aac", names(list).get(0));
    }

    @Test
    public void playerBarPlaysFromTheListAndClosingStopsIt() throws Exception {
        recording("a.wav", 2_000_000_000L, 10);
        recording("b.wav", 1_000_000_000L, 10);
        MainActivity activity = launch();
        AllRecoderFragment list = list(activity);
        // Tapping a row shows the player bar and starts that row's file; the AudioPlayer belongs
        // to the list fragment.
        row(list, 0).parentLayout.performClick();
        idle();
        View bar = activity.playFragment.rootView;
        AudioPlayer player = list.player;
        assertFalse(activity.playFragment.isHidden());
        assertTrue(player.getPlayer().isPlaying());

        click(bar, R.id.play);
        assertFalse(player.getPlayer().isPlaying());
        click(bar, R.id.play);
        assertTrue(player.getPlayer().isPlaying());
        // Forward must reach at least 5000 ms and back must end below it; playback moves on
        // between clicks, so exact positions are not checked.
        click(bar, R.id.n_five_minute);
        assertTrue(player.getCurrentPosition() >= 5000);
        click(bar, R.id.b_five_minute);
        assertTrue(player.getCurrentPosition() < 5000);
        click(bar, R.id.next);
        assertEquals(1, player.getCurrentIndex());
        assertEquals(1, list.adapter.selectedPosition);
        click(bar, R.id.back);
        assertEquals(0, player.getCurrentIndex());
        click(bar, R.id.playType);
        assertEquals(2, player.playMode);
        activity.playFragment.seekBar.setProgress(12000);
        // setProgress alone does not seek; the seek happens when the listener receives
        // onStopTrackingTouch, as when a user releases the thumb.
        shadowOf(activity.playFragment.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(activity.playFragment.seekBar);
        idle();
        assertTrue(player.getCurrentPosition() >= 12000);

        // Sleep timer: 5 minutes pauses and counts down; at its end the bar closes.
        click(bar, R.id.timestop);
        click((DialogFragment) activity.playFragment.stopTimeDialog, R.id.v_five);
        assertEquals(View.VISIBLE, activity.playFragment.stopTimeText.getVisibility());
        // Zeroing the remaining time makes the five-minute countdown end on its next tick instead
        // of after five minutes.
        activity.playFragment.stopTimeMillis = 0;
        // When the countdown ends the list drops its player and the bar hides.
        waitFor(500, 20, () -> list.player == null);
        assertTrue(activity.playFragment.isHidden());

        row(list, 1).parentLayout.performClick();
        idle();
        player = list.player;
        assertTrue(player.getPlayer().isPlaying());
        click(activity.getWindow().getDecorView(), R.id.close);
        // Closing from the bar releases the MediaPlayer and clears the list's reference within the
        // same click.
        assertNull(list.player);
        assertNull(player.getPlayer());
        assertTrue(activity.playFragment.isHidden());
    }

    /**
     * Reads the name from the player's own playlist at its current index, which can differ from
     * the adapter's current order.
     */
    private static String playing(AllRecoderFragment list) {
        return list.player.playlist.get(list.player.getCurrentIndex()).getName();
    }

    @Test
    public void aTapAfterARefreshWhilePlayingPlaysTheTappedRow() throws Exception {
        recording("a.wav", 2_000_000_000L, 10);
        AllRecoderFragment list = list(launch());
        row(list, 0).parentLayout.performClick();
        idle();
        recording("b.wav", 3_000_000_000L, 10);
        BusUtils.post("allrecoder_fragment_refresh");
        idle();
        assertEquals(List.of("b.wav", "a.wav"), names(list));
        // After the refresh row 0 holds b.wav; the tap must play that file, not the one that sat
        // in row 0 when playback began.
        row(list, 0).parentLayout.performClick();
        idle();
        assertEquals("b.wav", playing(list));
    }

    @Test
    public void aSearchHitBelowTheScreenIsScrolledToAndPlayed() throws Exception {
        // Thirty rows with rising times put r0 last, below the first screen.
        for (int i = 0; i < 30; i++) recording("r" + i + ".wav", 1_000_000_000L + i * 1000L, 10);
        MainActivity activity = launch();
        BusUtils.post("fragment_change", new File(recorderDir, "r0.wav"));
        // The forced layout and 500 ms of looper time let the list scroll to the hit and bind its
        // row before it is played.
        activity.getWindow().getDecorView().requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("r0.wav", playing(list(activity)));
        assertTrue(list(activity).player.getPlayer().isPlaying());
    }

    @Test
    public void aRecreatedHomeHasOnePlayerBarAndTheOldListStopsPlaying() throws Exception {
        recording("a.wav", 2_000_000_000L, 10);
        AllRecoderFragment list = list(launch());
        row(list, 0).parentLayout.performClick();
        idle();
        AudioPlayer player = list.player;
        assertTrue(player.getPlayer().isPlaying());
        // Recreation destroys the old fragments: the old list's player must be released, and the
        // new activity must hold only one PlayFragment.
        launched.get(0).recreate();
        idle();
        assertNull(player.getPlayer());
        MainActivity again = launched.get(0).get();
        int bars = 0;
        for (Fragment f : again.getSupportFragmentManager().getFragments()) if (f instanceof PlayFragment) bars++;
        assertEquals(1, bars);
        again.showPlayer();
        idle();
        assertFalse(again.playFragment.isHidden());
        // The bar that is shown must be the fragment attached in the R.id.play container.
        assertEquals(again.playFragment, again.getSupportFragmentManager().findFragmentById(R.id.play));
    }

    @Test
    public void rowActionsRenameTrashRingtoneAndMore() throws Exception {
        File wav = new File(recorderDir, "a.wav");
        // A real one-second 440 Hz WAV, so converting it has actual audio to read.
        AudioFiles.sine(wav, 1, 440);
        // Waits for the config so ads are on, which puts the editors behind their help dialog.
        MainActivity activity = launchWithConfig();
        AllRecoderFragment list = list(activity);

        // The copy gets the 复制_ prefix and, being newest, sorts first, which moves a.wav to row 1.
        more(list, 0, R.id.v_copy);
        assertEquals(List.of("复制_a.wav", "a.wav"), names(list));
        more(list, 1, R.id.v_share);
        assertEquals(Intent.ACTION_SEND, started(activity));
        more(list, 1, R.id.v_move);
        assertEquals(".app.moveorcopy.MoveOrCopyActivity", started(activity));
        // With ads on, the editors open behind their help dialog.
        more(list, 1, R.id.v_edit);
        click((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("help"), R.id.tv_show);
        assertEquals(".app.edit.EditActivity", started(activity));
        more(list, 1, R.id.v_mix);
        click((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("help"), R.id.tv_show);
        assertEquals(".app.edit.MixActivity", started(activity));
        more(list, 1, R.id.v_convert);
        click(list.changeDialog, R.id.v_one_type);
        // The converted file appears only once the background conversion is done, so this polls
        // for it.
        waitFor(500, 20, () -> names(list).contains("转换_a.mp3"));

        row(list, 0).lingshenButton.performClick();
        // The ringtone button sets the system's default ringtone, which is read back here.
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE);
        assertTrue(String.valueOf(ringtone), ringtone != null);

        int a = names(list).indexOf("a.wav");
        row(list, a).newNameButton.performClick();
        confirm("录音一", R.id.qd_btn);
        assertTrue(new File(recorderDir, "录音一.wav").exists());
        assertTrue(names(list).contains("录音一.wav"));
        // A name already taken is refused and the recording keeps its own.
        row(list, names(list).indexOf("复制_a.wav")).newNameButton.performClick();
        confirm("录音一", R.id.qd_btn);
        // The toast reports the failure, and both files keep their names.
        assertEquals("✗ 修改失败", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(recorderDir, "复制_a.wav").exists());

        // A file of that name already in the bin stays beside the trashed one.
        File earlier = new File(FileUtils.getDeleteDir(app), "录音一.wav");
        // A same-named file already in the bin: the trashed recording has to be stored beside it
        // under another name, leaving this one's content intact.
        FileIOUtils.writeFileFromString(earlier, "earlier");
        a = names(list).indexOf("录音一.wav");
        row(list, a).deleteButton.performClick();
        confirm(null, R.id.queding_btn);
        assertFalse(names(list).contains("录音一.wav"));
        assertTrue(new File(FileUtils.getDeleteDir(app), "录音一.wav").exists());
        // The new bin entry comes first in the trash list and records the path the file came from.
        assertEquals(new File(recorderDir, "录音一.wav").getPath(), TrashCache.getInstance().getTrash().get(0).getOldPath());
        assertEquals("earlier", FileIOUtils.readFile2String(earlier));
        // The stored file is the sine WAV, much larger than the 7-byte "earlier" file, which shows
        // the two were not mixed up.
        assertTrue(new File(TrashCache.getInstance().getTrash().get(0).getNewPath()).length() > 100);
    }

    @Test
    public void addMenuRecordsMakesFoldersImportsAndSearchResultsOpenInTheirTab() throws Exception {
        MainActivity activity = launch();
        MainFragment home = home(activity);
        click(home.rootView, R.id.add_btn);
        click(home.addDialog, R.id.v_recorder);
        // The recorder entry only starts the recording activity; this test does not build that
        // activity.
        assertEquals(".app.ahome.StartRecorderActiviy", started(activity));

        click(home.rootView, R.id.add_btn);
        click(home.addDialog, R.id.v_folder);
        confirm("会议", R.id.qd_btn);
        assertTrue(new File(FileUtils.getFolderDir(app), "会议").isDirectory());
        // Making a folder switches the home pager to the folders tab.
        assertEquals(1, home.viewPager.getCurrentItem());
        click(home.rootView, R.id.add_btn);
        click(home.addDialog, R.id.v_folder);
        confirm("会议", R.id.qd_btn);
        // A second folder with the same name is refused with a toast.
        assertEquals("✗ 文件夹已存在", ShadowToast.getTextOfLatestToast());

        File picked = new File(app.getCacheDir(), "picked.mp3");
        // A three-byte file is enough, because the import is checked only by its toast and its
        // list entry.
        FileIOUtils.writeFileFromString(picked, "ID3");
        click(home.rootView, R.id.add_btn);
        click(home.addDialog, R.id.v_daoru);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("audio/*", pick.getType());
        // Hands the picked file's URI back as the picker's result, the way the system picker
        // would.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        assertEquals("导入成功", ShadowToast.getTextOfLatestToast());
        // The imported copy keeps the picked name and is the only recording in the list.
        assertEquals(List.of("picked.mp3"), names(list(activity)));

        click(home.rootView, R.id.search);
        assertEquals(".app.search.SearchActivity", started(activity));
        // A search hit: the search screen posts it and finishes; the home page lays out again.
        BusUtils.post("fragment_change", new File(recorderDir, "picked.mp3"));
        activity.getWindow().getDecorView().requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A hit in the recordings directory switches the home pager to the list tab and plays the
        // file there.
        assertEquals(0, home.viewPager.getCurrentItem());
        assertTrue(list(activity).player.getPlayer().isPlaying());
        // A hit inside a folder opens that folder's screen with a play flag instead of switching
        // tabs.
        BusUtils.post("fragment_change", new File(FileUtils.getFolderDir(app) + "会议", "x.wav"));
        idle();
        Intent folder = shadowOf(activity).getNextStartedActivity();
        // filepath names the folder that holds the hit.
        assertEquals(new File(FileUtils.getFolderDir(app), "会议").getPath(), folder.getStringExtra("filepath"));
        assertTrue(folder.getBooleanExtra("play", false));
    }

    @Test
    public void mineSetsTheRecordingFormatTheRecorderUsesAndOpensItsEntries() throws Exception {
        MainActivity activity = launchWithConfig();
        click(activity.getWindow().getDecorView(), R.id.iv_mine_bg);
        MineFragment mine = (MineFragment) activity.fragments.get(1);
        click(mine.rootView, R.id.v_geshi_bg);
        // Choosing MP3 updates the label shown in Mine and the stored recording format.
        click(mine.typeDialog, R.id.v_mp3);
        assertEquals("MP3", ((TextView) mine.rootView.findViewById(R.id.type)).getText().toString());
        click(activity.getWindow().getDecorView(), R.id.iv_recoder_bg);
        Intent record = shadowOf(activity).getNextStartedActivity();
        // Builds the recorder activity from the intent that was started; its setup applies the
        // chosen format to the RecordManager singleton.
        Robolectric.buildActivity(Class.forName(record.getComponent().getClassName()).asSubclass(Activity.class), record).setup();
        assertEquals(RecordConfig.RecordFormat.MP3, RecordManager.getInstance().getRecordConfig().getFormat());

        // The banner image comes from the fetched config, and the help entry then opens that
        // banner's h5 URL.
        waitFor(500, 20, () -> mine.bannerView.getDrawable() != null);
        click(mine.rootView, R.id.v_help_bg);
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(GlobalDataRepository.INSTANCE.getAppConfig().getBanner().getH5(), help.getStringExtra("url"));
        click(mine.rootView, R.id.v_about_bg);
        assertEquals(".app.about.AboutActivity", started(activity));
        click(mine.rootView, R.id.v_advice_bg);
        assertEquals(".app.advice.AdaviceActivity", started(activity));
        click(mine.rootView, R.id.v_share_bg);
        assertEquals(Intent.ACTION_SEND, started(activity));
        click(mine.rootView, R.id.banner);
        assertEquals(".app.movead.MoveAdActivity", started(activity));
    }

    @Test
    public void bannerAdSlotLoadsThroughTheAdStandInsAndDeleteAdHidesIt() throws Exception {
        // The first start fetched the config (ads on); the home page of the next start sees it.
        launchWithConfig();
        // Stored as gdt_type before the second launch; afterwards the stored type reads csj_type,
        // so loading the slot changed it.
        PreferenceLocalDataSource.INSTANCE.setKeyAdType("gdt_type");
        MainActivity activity = launch();
        MainFragment home = home(activity);
        // The slot holds one ad view, and that view has no children of its own.
        assertEquals(1, home.adContainer.getChildCount());
        assertEquals(0, ((android.view.ViewGroup) home.adContainer.getChildAt(0)).getChildCount());
        assertEquals("csj_type", PreferenceLocalDataSource.INSTANCE.getKeyAdType());

        // Remove ads from Mine's banner, paid: the Alipay stand-in is set paid by this test alone.
        click(activity.getWindow().getDecorView(), R.id.iv_mine_bg);
        click(((MineFragment) activity.fragments.get(1)).rootView, R.id.banner);
        Activity pay = Robolectric.buildActivity(MoveAdActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // Set only around the pay click and reset in finally, so every other test keeps the unpaid
        // answer.
        AuthTaskPaid.set(true);
        try {
            click(pay.getWindow().getDecorView(), R.id.pay);
            // A paid result hides the home page's ad slot and stores the user's VIP value as 1.
            waitFor(500, 20, () -> home.adContainer.getVisibility() == View.GONE);
        } finally {
            AuthTaskPaid.set(false);
        }
        assertEquals("1", PreferenceLocalDataSource.INSTANCE.getKeyUserVip());
    }
}
