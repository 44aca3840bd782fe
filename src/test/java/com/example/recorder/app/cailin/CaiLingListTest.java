/*
 * Drives the ringtone screen against BackendServer.shared(), which serves the tab categories,
 * pages of tracks and the set page. open() builds CaiLingListActivity and takes the MusicFragment
 * in its container. firstPage() waits until the pager has tabs and the first tab's list has
 * tracks, and row() reaches one view of a bound row. Tests then click rows and their buttons. They
 * check the MusicPlayer singleton and ShadowMediaPlayer states, the local audio table, toasts,
 * started intents and AppWebActivity. RecordingsList records the bus refresh that a finished
 * download posts. tearDown releases MusicPlayer, which outlives each test.
 */
package com.example.recorder.app.cailin;

import static com.example.recorder.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.BusUtils;
import com.example.recorder.AudioFiles;
import com.example.recorder.R;
import com.example.recorder.app.cailin.music.MusicFragment;
import com.example.recorder.app.cailin.musiclist.MusicListFragment;
import com.example.recorder.app.web.AppWebActivity;
import com.example.recorder.bean.LocalAudio;
import com.example.recorder.bean.XunfeiMusicBean;
import com.example.recorder.data.source.DbDataSource;
import com.example.recorder.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.audio2.MediaUrlUtils;
import app.player.MusicPlayer;
import io.reactivex.schedulers.Schedulers;

/** The ringtone screen as AllRecoderFragment's music button opens it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CaiLingListTest {
    /**
     * Static so the bus subscriber instance can record into it. setUp clears it, so each test sees
     * only its own posts.
     */
    public static final List<String> refreshes = new ArrayList<>();
    private BackendServer server;
    private CaiLingListActivity activity;

    public static class RecordingsList {
        /**
         * The tag must match the refresh that the download posts. MAIN delivers the call on the
         * main looper.
         */
        @BusUtils.Bus(tag = "allrecoder_fragment_refresh", threadMode = BusUtils.ThreadMode.MAIN)
        public void refresh() {
            refreshes.add("refresh");
        }
    }

    @Before
    public void setUp() throws Exception {
        // The same server is used across tests; the field gives access to url() and stop().
        server = BackendServer.shared();
        refreshes.clear();
    }

    @After
    public void tearDown() {
        // Releasing the singleton player stops a preview from one test from carrying into the
        // next.
        MusicPlayer.getInstance().release();
    }

    private MusicFragment open() {
        activity = Robolectric.buildActivity(CaiLingListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CaiLingListActivity.class)).setup().get();
        // The cast fails the test if fl_container holds anything other than MusicFragment.
        return (MusicFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    /** The first tab's page once its first page of tracks is shown. */
    private MusicListFragment firstPage() throws InterruptedException {
        MusicFragment music = open();
        // The pager is empty until the categories response arrives, so the first tab's page does
        // not exist yet.
        waitFor(500, 20, () -> music.pagerAdapter.getCount() > 0);
        MusicListFragment page = music.pagerAdapter.fragments.get(0);
        // The page's adapter is created with the first tracks response, hence the null check
        // before reading musicList.
        waitFor(500, 20, () -> page.adapter != null && page.adapter.musicList.size() > 0);
        return page;
    }

    private static View row(MusicListFragment page, int position, int id) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so callers
        // only use the first rows on screen.
        RecyclerView.ViewHolder holder = page.recyclerView.findViewHolderForAdapterPosition(position);
        return holder.itemView.findViewById(id);
    }

    private static List<LocalAudio> rows() {
        // blockingFirst takes the query's first emission. Callers read index 0 as the newest row,
        // which relies on the query's order.
        return DbDataSource.INSTANCE.database.localAudioDao().queryAll().subscribeOn(Schedulers.io()).blockingFirst();
    }

    @Test
    public void tabsComeFromTheCategoriesAndPagesLoadTwentyAtATime() throws Exception {
        MusicListFragment page = firstPage();
        MusicFragment music = (MusicFragment) page.getParentFragment();
        // One tab per category returned by the server: three in all, with their titles in server
        // order.
        assertEquals(3, music.tabLayout.getTabCount());
        assertEquals("热门", music.tabLayout.getTabAt(0).getText());
        assertEquals("经典", music.tabLayout.getTabAt(2).getText());
        // A full page is 20 tracks, and a full page leaves hasMore true.
        assertEquals(20, page.adapter.musicList.size());
        assertTrue(page.adapter.hasMore());

        // Scrolled to the end: the next page, which is not full, ends paging.
        page.recyclerView.scrollToPosition(20);
        // Idling lets the scroll lay out the end of the list before the idle scroll state runs the
        // load-more check.
        ShadowLooper.idleMainLooper();
        page.recyclerView.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // 20 plus the 3 tracks of the second page gives 23. Since 3 is fewer than 20, hasMore
        // turns false.
        waitFor(500, 20, () -> page.adapter.musicList.size() == 23);
        assertFalse(page.adapter.hasMore());
        // Index 22 is the last of the 23 tracks, so the second page was appended in order.
        assertEquals("暮鼓", page.adapter.musicList.get(22).getTitle());
    }

    @Test
    public void tappingATrackPlaysItsPreviewAndTappingAgainStopsIt() throws Exception {
        MusicListFragment page = firstPage();
        XunfeiMusicBean bean = page.adapter.musicList.get(0);
        // ShadowMediaPlayer needs media info for a data source before it will prepare it. Here
        // that is 4000 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(bean.getAudiourl()), new ShadowMediaPlayer.MediaInfo(4000, 0));

        row(page, 0, R.id.cl_music_info).performClick();
        waitFor(500, 20, () -> MusicPlayer.getInstance().isPlaying());
        assertEquals(bean.getAudiourl(), MusicPlayer.getInstance().dataSource);
        // The row's cl_more bar shows only while its track is the one playing.
        assertEquals(View.VISIBLE, row(page, 0, R.id.cl_more).getVisibility());

        // Clicking the playing row again stops playback and hides the bar.
        row(page, 0, R.id.cl_music_info).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(MusicPlayer.getInstance().isPlaying());
        assertEquals(View.GONE, row(page, 0, R.id.cl_more).getVisibility());
    }

    @Test
    public void aTrackWithoutAnIdPlaysAndAnEmptyFirstPageEmptiesTheList() throws Exception {
        MusicListFragment page = firstPage();
        XunfeiMusicBean first = page.adapter.musicList.get(0);
        XunfeiMusicBean second = page.adapter.musicList.get(1);
        // With a null id, the row must still play, keyed by its URL.
        first.id = null;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(first.getAudiourl()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(second.getAudiourl()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        row(page, 0, R.id.cl_music_info).performClick();
        waitFor(500, 20, () -> MusicPlayer.getInstance().isPlaying());
        // Picking row 1 while row 0 plays moves the player to row 1's URL.
        row(page, 1, R.id.cl_music_info).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(second.getAudiourl(), MusicPlayer.getInstance().dataSource);

        // A null first page is taken as empty, and the list is emptied.
        page.adapter.replaceData(null);
        // One second of idling covers any delayed list update.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // An emptied list still lays out exactly one child view.
        assertEquals(1, page.recyclerView.getChildCount());
    }

    @Test
    public void aRecreatedScreenHasOneMusicList() throws Exception {
        ActivityController<CaiLingListActivity> c = Robolectric.buildActivity(CaiLingListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CaiLingListActivity.class)).setup();
        // recreate() destroys and rebuilds the activity while the fragment manager restores its
        // fragments. The screen must not then add a second MusicFragment on top.
        c.recreate();
        int lists = 0;
        for (Fragment f : c.get().getSupportFragmentManager().getFragments()) if (f instanceof MusicFragment) lists++;
        assertEquals(1, lists);
    }

    @Test
    public void pickingAnotherTrackWhileOneIsPreparingPlaysTheLastPicked() throws Exception {
        MusicListFragment page = firstPage();
        XunfeiMusicBean first = page.adapter.musicList.get(0);
        XunfeiMusicBean second = page.adapter.musicList.get(1);
        // Preparation delays of 500 ms and 1000 ms, so the first track is still preparing when the
        // second is picked.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(first.getAudiourl()), new ShadowMediaPlayer.MediaInfo(4000, 500));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(second.getAudiourl()), new ShadowMediaPlayer.MediaInfo(4000, 1000));

        row(page, 0, R.id.cl_music_info).performClick();
        ShadowLooper.idleMainLooper();
        // The first player is kept, to check its state after the switch.
        MediaPlayer firstPlayer = MusicPlayer.getInstance().mediaPlayer;
        row(page, 1, R.id.cl_music_info).performClick();
        // Two seconds covers the second track's 1000 ms preparation.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        MediaPlayer playing = MusicPlayer.getInstance().mediaPlayer;
        assertTrue(playing.isPlaying());
        assertEquals(DataSource.toDataSource(second.getAudiourl()), shadowOf(playing).getDataSource());
        // END is the state after release(): the still-preparing first player was released rather
        // than left to start.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(firstPlayer).getState());

        // Picking the first again while the second plays frees the second's player.
        row(page, 0, R.id.cl_music_info).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(DataSource.toDataSource(first.getAudiourl()), shadowOf(MusicPlayer.getInstance().mediaPlayer).getDataSource());
        // Switching back to the first track also releases the second track's player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
    }

    @Test
    public void downloadWritesTheTrackSavesItsRowAndRefreshesTheRecordings() throws Exception {
        MusicListFragment page = firstPage();
        XunfeiMusicBean bean = page.adapter.musicList.get(1);
        // The count before the download, compared below against one more.
        int before = rows().size();
        AudioFiles.expectDownloads(4_000_000L);
        RecordingsList list = new RecordingsList();
        BusUtils.register(list);
        try {
            row(page, 1, R.id.v_download).performClick();
            // The refresh post is the download's last step, so once it arrives the file and its
            // row are in place.
            waitFor(500, 20, () -> !refreshes.isEmpty());
        } finally {
            // Unregistering in finally keeps the subscriber off the bus even when waitFor fails.
            BusUtils.unregister(list);
        }
        LocalAudio audio = rows().get(0);
        assertEquals(before + 1, rows().size());
        assertEquals(bean.getTitle(), audio.getName());
        File file = new File(audio.getPath());
        // The saved file takes the "导入_" prefix and the .mp3 extension.
        assertTrue(file.getName().startsWith("导入_") && file.getName().endsWith(".mp3"));
        assertTrue(file.length() > 0);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("下载成功"));
    }

    @Test
    public void setAsRingtoneDownloadsTheTrackAndMakesItTheDefaultRingtone() throws Exception {
        MusicListFragment page = firstPage();
        AudioFiles.expectDownloads(4_000_000L);
        row(page, 2, R.id.v_set).performClick();
        // The default ringtone URI is set only after the download completes, so waiting on it
        // orders the checks that follow.
        waitFor(500, 20, () -> RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE) != null);
        // Setting a ringtone also saves the downloaded track as a row, and its file exists.
        assertTrue(new File(rows().get(0).getPath()).exists());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("已设为铃声"));
    }

    @Test
    public void shareSendsTheTracksLink() throws Exception {
        MusicListFragment page = firstPage();
        XunfeiMusicBean bean = page.adapter.musicList.get(0);
        row(page, 0, R.id.v_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Sharing goes through a chooser, which carries the ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(bean.getAudiourl()));
    }

    @Test
    public void setPageOpensInAppWebActivityWhoseBackStepsThroughItsHistory() throws Exception {
        MusicListFragment page = firstPage();
        XunfeiMusicBean bean = page.adapter.musicList.get(0);
        row(page, 0, R.id.iv_set).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppWebActivity.class.getName(), intent.getComponent().getClassName());

        // Robolectric records the start without launching anything, so the test builds
        // AppWebActivity from the captured intent.
        AppWebActivity web = Robolectric.buildActivity(AppWebActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        ShadowWebView shadow = shadowOf(web.webView);
        // The loaded URL is the track's setH5 after MediaUrlUtils.toRingUrl, and it lies under the
        // server's base URL.
        assertEquals(MediaUrlUtils.toRingUrl(bean.getSetH5()), shadow.getLastLoadedUrl());
        assertTrue(shadow.getLastLoadedUrl().startsWith(server.url()));
        // The WebView refuses http subresources on https pages.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.webView.getSettings().getMixedContentMode());
        assertEquals(bean.getTitle(), ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        // The page loads (the test plays the engine): the bar runs to its end and hides.
        web.webViewClient.onPageStarted(web.webView, shadow.getLastLoadedUrl(), null);
        web.chromeClient.onProgressChanged(web.webView, 100);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        ProgressBar bar = web.findViewById(R.id.pbWebLoading);
        // A page progress of 100 reads as 1000 on the bar.
        assertEquals(1000, bar.getProgress());
        // The bar hides only after the two seconds of idling, not at the moment progress reaches
        // 100.
        assertEquals(View.INVISIBLE, bar.getVisibility());

        // The engine's history holds the page and a followed link; back steps once, then closes.
        shadow.pushEntryToHistory(shadow.getLastLoadedUrl());
        shadow.pushEntryToHistory(server.url() + "luyin/reg");
        web.findViewById(R.id.iv_back).performClick();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(web.isFinishing());
        web.findViewById(R.id.iv_back).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void withTheServerUnreachableTheScreenShowsTheNetworkErrorAndStaysUsable() throws Exception {
        // Every later request fails, including the categories request.
        server.stop();
        MusicFragment music = open();
        String networkError = activity.getString(R.string.network_error);
        waitFor(500, 20, () -> networkError.equals(ShadowToast.getTextOfLatestToast()));
        // No categories means no tabs, and the screen shows the network_error toast.
        assertEquals(0, music.pagerAdapter.getCount());
        // The back button still closes the screen.
        activity.findViewById(R.id.iv_back_bg).performClick();
        assertTrue(activity.isFinishing());
    }
}
