/*
 * Tests the mix and splice screen, opened through LyBaseActivity.openMixWithHelp, on ffmpeg sine
 * tones. tone() registers each tone with ShadowMediaExtractor as mono 44.1 kHz PCM, and stores its
 * length for ShadowMediaPlayer. The media info provider logs every data source the player prepares
 * into played, so playback order can be checked. Page 0 mixes rows and page 1 splices trimmed
 * rows, while pick() adds recordings through AddAllMusicActivity. The outputs are decoded by
 * AudioFiles.samples and measured with a Goertzel filter in level(). tearDown restores the wav
 * type and destroys any screen left open.
 */
package com.example.recorder.app.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.example.recorder.AudioFiles.samples;
import static com.example.recorder.AudioFiles.seconds;
import static com.example.recorder.Waits.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.BusUtils;
import com.example.recorder.AudioFiles;
import com.example.recorder.R;
import com.example.recorder.Waits.Crashes;
import com.example.recorder.app.base.LyBaseActivity;
import com.example.recorder.app.edit.addmusic.AddAllMusicActivity;
import com.example.recorder.app.edit.mix.MixAdapter;
import com.example.recorder.app.edit.together.TogetherAdapter;
import com.example.recorder.bean.MixBean;
import com.example.recorder.bean.TogetherBean;
import com.example.recorder.data.PreferenceLocalDataSource;
import com.example.recorder.widget.TogetherTwoSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import app.audio2.FileUtils;

/**
 * The mix and splice screen as a recording's "mix" action opens it: tracks picked from all
 * recordings, the mix of the rows with their volume and loop, the splice of the trimmed rows,
 * playing, and removing rows. Inputs are ffmpeg sine tones; the device's decoder and player are
 * registered for them; ffmpeg runs for real.
 */
@RunWith(RobolectricTestRunner.class)
public class MixAndSpliceTest {
    /**
     * Player length in ms for each registered tone. Any other source, such as a preview mix, gets
     * 1000 ms.
     */
    private final Map<DataSource, Integer> durations = new HashMap<>();
    /**
     * Every data source the player prepared, in order.
     */
    private final List<DataSource> played = new ArrayList<>();
    private File dir;
    private File a;
    private File b;
    /**
     * Kept so tearDown can destroy it. Tests that destroy the screen themselves set it to null.
     */
    private ActivityController<MixActivity> screen;

    @Before
    public void setUp() throws Exception {
        dir = new File(FileUtils.getRecorderDir(RuntimeEnvironment.getApplication()));
        // a is 3 s at 440 Hz and b is 1 s at 1000 Hz; the two frequencies sum to 1440, which the
        // splice check uses.
        a = tone(new File(dir, "a.wav"), 440, 3);
        b = tone(new File(dir, "b.wav"), 1000, 1);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            // Zero preparation delay, so playback starts as soon as the looper runs.
            return new ShadowMediaPlayer.MediaInfo(durations.getOrDefault(ds, 1000), 0);
        });
    }

    @After
    public void tearDown() {
        // Tests switch the recorder type, so each one starts again from wav.
        PreferenceLocalDataSource.INSTANCE.setKeyRecorderType("wav");
        // A screen left alive keeps its pages on the bus, where later tests' posts would reach them.
        if (screen != null) screen.pause().stop().destroy();
    }

    @Test
    public void pickedRecordingsComeBackToThePageThatAsked() throws Exception {
        File folder = new File(FileUtils.getFolderDir(RuntimeEnvironment.getApplication()), "f");
        folder.mkdirs();
        File c = tone(new File(folder, "c.mp3"), 660, 2);
        MixActivity activity = open(a);
        // The picker lists the recordings directory and the folders, so c, saved under folder "f",
        // appears too.
        List<String> listed = pick(activity, 0, "b.wav", "c.mp3");
        assertTrue(listed.containsAll(List.of("a.wav", "b.wav", "c.mp3")));
        MixAdapter mix = (MixAdapter) list(activity, 0).getAdapter();
        Map<File, Long> rows = new HashMap<>();
        for (MixBean row : mix.getItems()) rows.put(row.getFile(), row.getDurtion());
        // Each row's duration comes from the extractor's registered format: 3000, 1000 and 2000
        // ms.
        assertEquals(Map.of(a, 3000L, b, 1000L, c, 2000L), rows);
        // Picks made for the mix page do not reach the splice page, which still has only its first
        // row.
        assertEquals(1, ((TogetherAdapter) list(activity, 1).getAdapter()).getBeans().size());
        pick(activity, 1, "c.mp3");
        TogetherAdapter together = (TogetherAdapter) list(activity, 1).getAdapter();
        assertEquals(c, together.getBeans().get(1).getFile());
        // A new splice row's right end starts at the track's full length, here 2000 ms.
        assertEquals(2000, together.getBeans().get(1).getRightDurtion());
        // The splice page's pick leaves the mix page at three rows.
        assertEquals(3, mix.getItems().size());
    }

    @Test
    public void mixKeepsEachRowsVolumeAndLoopInEveryFormat() throws Exception {
        MixActivity activity = open(a);
        pick(activity, 0, "b.wav");
        RecyclerView rows = list(activity, 0);
        View row = rows.findViewHolderForAdapterPosition(1).itemView;
        ((CheckBox) row.findViewById(R.id.xh_check)).performClick();
        SeekBar volume = row.findViewById(R.id.sb_player);
        volume.setProgress(40);
        // setProgress does not end a touch, so the test calls onStopTrackingTouch itself, as the
        // end of a drag would.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);

        // Each tap on play previews a fresh mix, deleted when it has played.
        ImageView play = page(activity, 0).findViewById(R.id.play);
        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            play.performClick();
            waitFor(30000, () -> "混音成功".equals(ShadowToast.getTextOfLatestToast()));
            File preview = mixes().get(0);
            // The mix lasts 3 s, the length of a, its longest row.
            assertEquals(3.0, seconds(preview), 0.05);
            // The preview is not in durations, so it plays for 1000 ms. Two seconds of idling
            // finish it, after which it is deleted and the icon returns to playpause.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertFalse(preview.exists());
            assertEquals(R.drawable.playpause, shadowOf(play.getDrawable()).getCreatedFromResId());
        }

        // A save while the preview plays is kept when the preview ends; the preview goes.
        ShadowToast.reset();
        play.performClick();
        waitFor(30000, () -> "混音成功".equals(ShadowToast.getTextOfLatestToast()));
        File preview = mixes().get(0);
        // File names only resolve to the second, so a save within the same second would take the
        // preview's name.
        Thread.sleep(1000); // names go to the second: the save must not take the preview's name
        ShadowToast.reset();
        page(activity, 0).findViewById(R.id.mix_btn).performClick();
        waitFor(30000, () -> "混音成功".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(preview.exists());
        // Only the saved mix is left; the preview was removed when it ended.
        assertEquals(1, mixes().size());
        mixes().get(0).delete();

        for (String type : new String[]{"wav", "mp3", "aac", "m4a"}) {
            PreferenceLocalDataSource.INSTANCE.setKeyRecorderType(type);
            ShadowToast.reset();
            page(activity, 0).findViewById(R.id.mix_btn).performClick();
            waitFor(30000, () -> "混音成功".equals(ShadowToast.getTextOfLatestToast()));
            File mixed = mixes().get(0);
            assertTrue(mixed.getName().endsWith("." + type));
            assertEquals(3.0, seconds(mixed), 0.1);
            // After b's one second only its loop can sound, at 40 % of a.
            short[] s = samples(mixed);
            // From 2.2 to 2.8 s, b (1 s long) has ended, so 1000 Hz sound there can only come from
            // its loop.
            double low = level(s, 2.2, 2.8, 440);
            double high = level(s, 2.2, 2.8, 1000);
            // a must clearly sound there, which keeps the ratio below from resting on
            // near-silence.
            assertTrue(type + " " + low, low > 300);
            // Volume 40 gives 0.4 of a's level, within 0.08 in every format.
            assertEquals(type, 0.4, high / low, 0.08);
            mixed.delete();
        }
    }

    @Test
    public void spliceJoinsTheTrimmedRowsInOrderAndPlaysThemInSequence() throws Exception {
        PreferenceLocalDataSource.INSTANCE.setKeyRecorderType("m4a");
        File c = tone(new File(dir, "c.wav"), 1000, 2);
        MixActivity activity = open(a);
        View page = page(activity, 1);
        page.findViewById(R.id.together_btn).performClick();
        // A single row cannot be spliced.
        assertEquals("✗ 音频文件不能小于2", ShadowToast.getTextOfLatestToast());
        // a comes a second time, cut to its first second: both cuts of a must reach the join.
        pick(activity, 1, "c.wav", "a.wav");
        RecyclerView rows = list(activity, 1);
        TogetherAdapter adapter = (TogetherAdapter) rows.getAdapter();
        TogetherTwoSeekBar trim = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.two_seekbar);
        trim.listener.onLeftProgressChanged(trim, 500);
        // Trimming row 0 to 500..1200 ms gives 700 ms, below one second, so the splice is refused.
        trim.listener.onRightProgressChanged(trim, 1200);
        page.findViewById(R.id.together_btn).performClick();
        assertEquals("✗ 拼接区域不得小于一秒", ShadowToast.getTextOfLatestToast());
        trim.listener.onRightProgressChanged(trim, 2500);
        // The picker's order is not fixed, so the second row of a sits at position 1 or 2.
        int again = adapter.getBeans().get(1).getFile().equals(a) ? 1 : 2;
        TogetherTwoSeekBar trimAgain = rows.findViewHolderForAdapterPosition(again).itemView.findViewById(R.id.two_seekbar);
        // Trimmed lengths: first a 500..2500 = 2 s, c 2 s, second a 0..1000 = 1 s, 5 s in all.
        trimAgain.listener.onRightProgressChanged(trimAgain, 1000);

        ImageView play = page.findViewById(R.id.play);
        played.clear();
        play.performClick();
        // Idles up to 80 × 100 ms, with short real sleeps so background work can progress. It
        // stops once three sources have played and the icon is back to playpause.
        for (int i = 0; i < 80 && (played.size() < 3 || !Integer.valueOf(R.drawable.playpause).equals(shadowOf(play.getDrawable()).getCreatedFromResId())); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        List<DataSource> rowFiles = new ArrayList<>();
        for (TogetherBean row : adapter.getBeans()) rowFiles.add(DataSource.toDataSource(row.getFile().getPath()));
        // One prepare per row, in row order.
        assertEquals(rowFiles, played);
        assertEquals(R.drawable.playpause, shadowOf(play.getDrawable()).getCreatedFromResId());

        page.findViewById(R.id.together_btn).performClick();
        // A finished splice closes the screen.
        waitFor(30000, activity::isFinishing);
        File joined = files("拼接_").get(0);
        assertTrue(joined.getName().endsWith(".m4a"));
        short[] s = samples(joined);
        double t = 0;
        for (TogetherBean row : adapter.getBeans()) {
            double length = (row.getRightDurtion() - row.getLeftDurtion()) / 1000.0;
            int hz = row.getFile().equals(a) ? 440 : 1000;
            // In each segment, leaving 0.2 s at both edges, the row's own tone must be over ten
            // times the other one. 1440 − 440 = 1000 and 1440 − 1000 = 440.
            assertTrue(level(s, t + 0.2, t + length - 0.2, hz) > 10 * level(s, t + 0.2, t + length - 0.2, 1440 - hz));
            t += length;
        }
        assertEquals(5.0, t, 0);
        assertEquals(t, seconds(joined), 0.1);
    }

    @Test
    public void removedRowsLeaveTooFewToMixOrJoin() throws Exception {
        MixActivity activity = open(a);
        pick(activity, 0, "b.wav");
        pick(activity, 1, "b.wav");
        // On both pages, deleting row 0 (a) leaves only b, and the action is then refused.
        for (int p = 0; p < 2; p++) {
            RecyclerView rows = list(activity, p);
            rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(1, rows.getAdapter().getItemCount());
            page(activity, p).findViewById(p == 0 ? R.id.mix_btn : R.id.together_btn).performClick();
            assertTrue(ShadowToast.getTextOfLatestToast().endsWith("音频文件不能小于2"));
        }
        assertEquals(b, ((MixAdapter) list(activity, 0).getAdapter()).getItems().get(0).getFile());
        assertEquals(b, ((TogetherAdapter) list(activity, 1).getAdapter()).getBeans().get(0).getFile());
        // The refused mix wrote no file.
        assertTrue(mixes().isEmpty());
        // With no row left, play on the splice page finds nothing to play.
        list(activity, 1).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete).performClick();
        ShadowLooper.idleMainLooper();
        played.clear();
        page(activity, 1).findViewById(R.id.play).performClick();
        ShadowLooper.idleMainLooper();
        // With no row left, play prepared nothing.
        assertTrue(played.isEmpty());
    }

    /** Holds each decode until the test lets it go. */
    @Implements(MediaExtractor.class)
    public static class HeldExtractor extends ShadowMediaExtractor {
        /**
         * One latch releases every held thread at once. It is static because Robolectric creates a
         * shadow for each extractor.
         */
        static final CountDownLatch go = new CountDownLatch(1);
        static final List<Thread> held = new CopyOnWriteArrayList<>();

        @Implementation
        protected void setDataSource(String path) {
            // The thread is recorded so the test can install crash handlers on it and join it.
            held.add(Thread.currentThread());
            try {
                go.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            super.setDataSource(path);
        }
    }

    @Test
    @Config(shadows = HeldExtractor.class)
    public void leavingWhileTheFirstTrackDecodesCrashesNothing() throws Exception {
        LyBaseActivity home = Robolectric.buildActivity(LyBaseActivity.class).setup().get();
        home.openMixWithHelp(a);
        screen = Robolectric.buildActivity(MixActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        // Both pages' first-row decodes are now blocked, before the screen is torn down.
        waitFor(30000, () -> HeldExtractor.held.size() == 2);
        screen.pause().stop().destroy();
        screen = null;
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Handlers go on before the release, so an exception thrown after the screen is gone is
        // collected.
        for (Thread t : HeldExtractor.held) t.setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        HeldExtractor.go.countDown();
        for (Thread t : HeldExtractor.held) t.join(30000);
        // Runs anything the released threads posted to the main thread, so crashes there are
        // caught too.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(), crashes);
    }

    /** Stands for the recordings list, which refreshes on this post. */
    public static class Refreshes {
        /**
         * Thread-safe because bus posts can arrive from worker threads.
         */
        final List<String> posts = new CopyOnWriteArrayList<>();

        @BusUtils.Bus(tag = "allrecoder_fragment_refresh")
        public void all() {
            posts.add("all");
        }
    }

    @Test
    public void leavingWhileAMixAndAJoinRunCrashesNothing() throws Exception {
        MixActivity activity = open(a);
        pick(activity, 0, "b.wav");
        pick(activity, 1, "b.wav");
        TogetherTwoSeekBar trim = list(activity, 1).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.two_seekbar);
        // Row 0 (a, 3 s) starts at 500 ms, so the join is 2.5 s plus b's 1 s, 3.5 s.
        trim.listener.onLeftProgressChanged(trim, 500);
        Crashes crashes = new Crashes();
        Refreshes lists = new Refreshes();
        BusUtils.register(lists);
        try (crashes) {
            page(activity, 0).findViewById(R.id.play).performClick();
            page(activity, 1).findViewById(R.id.together_btn).performClick();
            // The screen goes while both the preview mix and the join are still running.
            screen.pause().stop().destroy();
            screen = null;
            // Each run posts the refresh when it ends.
            waitFor(30000, () -> !crashes.thrown.isEmpty() || lists.posts.size() == 2);
            ShadowLooper.idleMainLooper();
        } finally {
            BusUtils.unregister(lists);
        }
        assertEquals(List.of(), crashes.thrown);
        // The preview mix from play does not remain after the screen is gone.
        assertTrue(mixes().isEmpty());
        // The join still completes, at 2.5 + 1 = 3.5 s.
        assertEquals(3.5, seconds(files("拼接_").get(0)), 0.1);
    }

    /** Opens the screen as a recording's "mix" action does, once both pages have their first row. */
    private MixActivity open(File file) throws Exception {
        LyBaseActivity home = Robolectric.buildActivity(LyBaseActivity.class).setup().get();
        home.openMixWithHelp(file);
        screen = Robolectric.buildActivity(MixActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        MixActivity activity = screen.get();
        // Both pages start with the opened file as their single row.
        waitFor(30000, () -> list(activity, 0).getAdapter().getItemCount() == 1 && list(activity, 1).getAdapter().getItemCount() == 1);
        return activity;
    }

    /** Taps the page's add button, ticks the named recordings in the picker and adds them. */
    private List<String> pick(MixActivity activity, int page, String... names) throws Exception {
        page(activity, page).findViewById(R.id.add_btn).performClick();
        // The add button starts the picker; the test builds it from that intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        AddAllMusicActivity picker = Robolectric.buildActivity(AddAllMusicActivity.class, intent).setup().get();
        RecyclerView rows = picker.findViewById(R.id.musicList);
        List<String> listed = new ArrayList<>();
        // Only laid-out children are visited, so every recording must fit on screen.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            String name = ((TextView) row.findViewById(R.id.name)).getText().toString();
            listed.add(name);
            if (List.of(names).contains(name)) row.findViewById(R.id.select).performClick();
        }
        int before = list(activity, page).getAdapter().getItemCount();
        picker.findViewById(R.id.add).performClick();
        waitFor(30000, picker::isFinishing);
        // Each ticked name adds exactly one row to the page that asked.
        assertEquals(before + names.length, list(activity, page).getAdapter().getItemCount());
        ShadowLooper.idleMainLooper();
        return listed;
    }

    private static View page(MixActivity activity, int index) {
        return activity.fragments.get(index).getView();
    }

    private static RecyclerView list(MixActivity activity, int index) {
        return page(activity, index).findViewById(R.id.recycleview);
    }

    private List<File> mixes() {
        return files("混音_");
    }

    private List<File> files(String prefix) {
        File[] all = dir.listFiles((d, n) -> n.startsWith(prefix));
        // listFiles returns null when dir is missing, which becomes an empty list.
        return all == null ? List.of() : List.of(all);
    }

    /** A mono 44.1 kHz sine tone, with what the device's decoder and player report for it. */
    private File tone(File out, int hz, int seconds) throws Exception {
        AudioFiles.sine(out, seconds, hz);
        MediaFormat format = MediaFormat.createAudioFormat("audio/raw", 44100, 1);
        format.setLong(MediaFormat.KEY_DURATION, seconds * 1000000L);
        // Decoded to mono 44.1 kHz, to match the format registered above.
        byte[] pcm = AudioFiles.run("ffmpeg", "-v", "error", "-i", out.getPath(), "-f", "s16le", "-ac", "1", "-ar", "44100", "-");
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(out.getPath()), format, pcm);
        durations.put(DataSource.toDataSource(out.getPath()), seconds * 1000);
        return out;
    }

    /** Amplitude of one frequency between two times in seconds (Goertzel, 8 kHz samples). */
    private static double level(short[] s, double from, double to, int hz) {
        // Goertzel coefficient c = 2·cos(2π·hz/8000); for 1000 Hz, c = 2·cos(π/4) ≈ 1.414.
        double c = 2 * Math.cos(2 * Math.PI * hz / 8000), p1 = 0, p2 = 0;
        int start = (int) (from * 8000), end = Math.min(s.length, (int) (to * 8000));
        for (int i = start; i < end; i++) {
            double p0 = s[i] + c * p1 - p2;
            p2 = p1;
            p1 = p0;
        }
        // Scaling the magnitude by 2/(end − start) turns it into amplitude: a sine of amplitude A
        // at hz gives about A. An empty range divides zero by zero.
        return 2 * Math.sqrt(p1 * p1 + p2 * p2 - c * p1 * p2) / (end - start);
    }
}
