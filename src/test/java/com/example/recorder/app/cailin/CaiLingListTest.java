package com.example.recorder.app.cailin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaFormat;
import android.media.RingtoneManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.BusUtils;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.audio2.FileUtils;
import app.audio2.MediaUrlUtils;
import app.player.MusicPlayer;
import io.reactivex.schedulers.Schedulers;

/** The ringtone screen as AllRecoderFragment's music button opens it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CaiLingListTest {
    public static final List<String> refreshes = new ArrayList<>();
    private BackendServer server;
    private CaiLingListActivity activity;

    public static class RecordingsList {
        @BusUtils.Bus(tag = "allrecoder_fragment_refresh", threadMode = BusUtils.ThreadMode.MAIN)
        public void refresh() {
            refreshes.add("refresh");
        }
    }

    @Before
    public void setUp() throws Exception {
        server = BackendServer.shared();
        refreshes.clear();
    }

    @After
    public void tearDown() {
        MusicPlayer.getInstance().release();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private MusicFragment open() {
        activity = Robolectric.buildActivity(CaiLingListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CaiLingListActivity.class)).setup().get();
        return (MusicFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    /** The first tab's page once its first page of tracks is shown. */
    private MusicListFragment firstPage() throws InterruptedException {
        MusicFragment music = open();
        waitFor(() -> music.pagerAdapter.getCount() > 0);
        MusicListFragment page = music.pagerAdapter.fragments.get(0);
        waitFor(() -> page.adapter != null && page.adapter.musicList.size() > 0);
        return page;
    }

    private static View row(MusicListFragment page, int position, int id) {
        RecyclerView.ViewHolder holder = page.recyclerView.findViewHolderForAdapterPosition(position);
        return holder.itemView.findViewById(id);
    }

    /** What the device would report for the next downloads (named after the second they are written). */
    private static void expectDownloads() {
        String dir = FileUtils.getRecorderDir(RuntimeEnvironment.getApplication());
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.SIMPLIFIED_CHINESE);
        MediaFormat mp3 = MediaFormat.createAudioFormat("audio/mpeg", 44100, 1);
        mp3.setLong(MediaFormat.KEY_DURATION, 4_000_000L);
        for (int s = 0; s < 20; s++) {
            String name = "导入_" + format.format(System.currentTimeMillis() + s * 1000L) + ".mp3";
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(new File(dir, name).getAbsolutePath()), mp3, new byte[4410]);
        }
    }

    private static List<LocalAudio> rows() {
        return DbDataSource.INSTANCE.database.localAudioDao().queryAll().subscribeOn(Schedulers.io()).blockingFirst();
    }

    @Test
    public void tabsComeFromTheCategoriesAndPagesLoadTwentyAtATime() throws Exception {
        MusicListFragment page = firstPage();
        MusicFragment music = (MusicFragment) page.getParentFragment();
        assertEquals(3, music.tabLayout.getTabCount());
        assertEquals("热门", music.tabLayout.getTabAt(0).getText());
        assertEquals("经典", music.tabLayout.getTabAt(2).getText());
        assertEquals(20, page.adapter.musicList.size());
        assertTrue(page.adapter.hasMore());

        // Scrolled to the end: the next page, which is not full, ends paging.
        page.recyclerView.scrollToPosition(20);
        ShadowLooper.idleMainLooper();
        page.recyclerView.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        waitFor(() -> page.adapter.musicList.size() == 23);
        assertFalse(page.adapter.hasMore());
        assertEquals("暮鼓", page.adapter.musicList.get(22).getTitle());
    }

    @Test
    public void tappingATrackPlaysItsPreviewAndTappingAgainStopsIt() throws Exception {
        MusicListFragment page = firstPage();
        XunfeiMusicBean bean = page.adapter.musicList.get(0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(bean.getAudiourl()), new ShadowMediaPlayer.MediaInfo(4000, 0));

        row(page, 0, R.id.cl_music_info).performClick();
        waitFor(() -> MusicPlayer.getInstance().isPlaying());
        assertEquals(bean.getAudiourl(), MusicPlayer.getInstance().dataSource);
        assertEquals(View.VISIBLE, row(page, 0, R.id.cl_more).getVisibility());

        row(page, 0, R.id.cl_music_info).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(MusicPlayer.getInstance().isPlaying());
        assertEquals(View.GONE, row(page, 0, R.id.cl_more).getVisibility());
    }

    @Test
    public void downloadWritesTheTrackSavesItsRowAndRefreshesTheRecordings() throws Exception {
        MusicListFragment page = firstPage();
        XunfeiMusicBean bean = page.adapter.musicList.get(1);
        int before = rows().size();
        expectDownloads();
        RecordingsList list = new RecordingsList();
        BusUtils.register(list);
        try {
            row(page, 1, R.id.v_download).performClick();
            waitFor(() -> !refreshes.isEmpty());
        } finally {
            BusUtils.unregister(list);
        }
        LocalAudio audio = rows().get(0);
        assertEquals(before + 1, rows().size());
        assertEquals(bean.getTitle(), audio.getName());
        File file = new File(audio.getPath());
        assertTrue(file.getName().startsWith("导入_") && file.getName().endsWith(".mp3"));
        assertTrue(file.length() > 0);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("下载成功"));
    }

    @Test
    public void setAsRingtoneDownloadsTheTrackAndMakesItTheDefaultRingtone() throws Exception {
        MusicListFragment page = firstPage();
        expectDownloads();
        row(page, 2, R.id.v_set).performClick();
        waitFor(() -> RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE) != null);
        assertTrue(new File(rows().get(0).getPath()).exists());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("已设为铃声"));
    }

    @Test
    public void shareSendsTheTracksLink() throws Exception {
        MusicListFragment page = firstPage();
        XunfeiMusicBean bean = page.adapter.musicList.get(0);
        row(page, 0, R.id.v_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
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

        AppWebActivity web = Robolectric.buildActivity(AppWebActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        ShadowWebView shadow = shadowOf(web.webView);
        assertEquals(MediaUrlUtils.toRingUrl(bean.getSetH5()), shadow.getLastLoadedUrl());
        assertTrue(shadow.getLastLoadedUrl().startsWith(server.url()));
        assertEquals(bean.getTitle(), ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        // The page loads (the test plays the engine): the bar runs to its end and hides.
        web.webViewClient.onPageStarted(web.webView, shadow.getLastLoadedUrl(), null);
        web.chromeClient.onProgressChanged(web.webView, 100);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        ProgressBar bar = web.findViewById(R.id.pbWebLoading);
        assertEquals(1000, bar.getProgress());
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
        server.stop();
        MusicFragment music = open();
        String networkError = activity.getString(R.string.network_error);
        waitFor(() -> networkError.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, music.pagerAdapter.getCount());
        activity.findViewById(R.id.iv_back_bg).performClick();
        assertTrue(activity.isFinishing());
    }
}
