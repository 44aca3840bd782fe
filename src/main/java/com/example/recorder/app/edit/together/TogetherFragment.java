/*
 * Runs the track-joining screen. It decodes the opening audio file on a background thread into a
 * first row, takes more rows from the add-music screen over BusUtils, and drives the adapter's
 * playback and the FFmpeg join. The play button starts sequential playback by posting
 * play_type_change and calling PlayNext(0). Each finished row posts play_next_change back here,
 * and the next row plays once it is laid out. Joining checks the rows, keeps the paths of
 * untrimmed files, cuts the trimmed ones into a cache folder, then concatenates them in row order
 * into a time-stamped file and closes the activity on success.
 */
package com.example.recorder.app.edit.together;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.ixtatia.base.ui.base.BaseFragment;

import com.blankj.utilcode.util.BusUtils;
import com.example.recorder.R;
import com.example.recorder.app.LYApplication;
import com.example.recorder.app.edit.addmusic.AddAllMusicActivity;
import com.example.recorder.bean.TogetherBean;
import com.example.recorder.data.PreferenceLocalDataSource;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.TimeUtils;
import app.audio2.FileUtils;
import app.audio2.FfmpegCommands;
import app.audio2.AudioDecoder2;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TogetherFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Read from the arguments in initView before loadAudio uses it.
     */
    private String audioPath;
    /**
     * Filled by the background decode; if decoding throws, they keep their previous values, at
     * first 0 and null.
     */
    private long durationMs;
    private int[] waveform;
    /**
     * The fragment's own copy of the rows, rebuilt from the adapter before new tracks are
     * appended.
     */
    private List<TogetherBean> beans = new ArrayList<TogetherBean>();
    private View addButton;
    /**
     * Mirrors the play button: it flips on each click and is set by play_type_change events.
     */
    private boolean playing = false;
    private View togetherButton;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private TogetherAdapter adapter;
    private ImageView playButton;
    /**
     * Paths to concatenate, in row order; filled on the join thread and cleared when the join
     * finishes.
     */
    private List<String> cutPaths = new ArrayList<>();

    /**
     * The path goes into the arguments bundle so initView can read it back.
     */
    public static TogetherFragment newInstance(String pageName, String path) {
        TogetherFragment fragment = new TogetherFragment();
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        fragment.setArguments(bundle);
        fragment.setPageName(pageName);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.together_fragment;
    }

    /**
     * Starts from the adapter's current rows, so deletions made in the list are kept, then appends
     * the new tracks and rebinds everything.
     */
    @BusUtils.Bus(tag = "music_add", threadMode = BusUtils.ThreadMode.MAIN)
    public void MusicAdd(final List<TogetherBean> list) {
        beans.clear();
        beans.addAll(adapter.getBeans());
        beans.addAll(list);
        adapter.replaceBeans(beans);
    }

    /**
     * Only swaps the icon and the flag; the callers start or stop the playback itself.
     */
    @BusUtils.Bus(tag = "play_type_change", threadMode = BusUtils.ThreadMode.MAIN)
    public void PlayChange(boolean isPlaying) {
        if (isPlaying) {
            playing = true;
            playButton.setImageResource(R.drawable.playplay);
        } else {
            playing = false;
            playButton.setImageResource(R.drawable.playpause);
        }
    }

    /**
     * Scrolls first because findViewByPosition only finds rows already laid out. The listener
     * stays registered until the row appears, then stops the current player, turns sequence mode
     * on and plays that row with its own bar.
     */
    @BusUtils.Bus(tag = "play_next_change", threadMode = BusUtils.ThreadMode.MAIN)
    public void PlayNext(int position) {
        recyclerView.scrollToPosition(position); // 确保RecyclerView滚动到指定位置
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // 获取指定位置的View
                        View view = recyclerView.getLayoutManager().findViewByPosition(position);
                        if (view == null) return; // no such row laid out yet: wait for the next layout
                        TogetherAdapter.TogetherHolder holder = (TogetherAdapter.TogetherHolder) recyclerView.getChildViewHolder(view); // 获取该View的ViewHolder
                        // 停止当前播放，从该位置开始连续播放
                        adapter.stopPlayback();
                        adapter.setSeeking(true);
                        adapter.playFrom(position, holder.getSeekBar());
                        // 取消监听，避免重复执行
                        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
    }

    /**
     * Registers for bus events first and starts the decode last, once the adapter exists to
     * receive the first row.
     */
    @Override
    public void initView() {
        BusUtils.register(this);
        addButton = rootView.findViewById(R.id.add_btn);
        addButton.setOnClickListener(this);
        togetherButton = rootView.findViewById(R.id.together_btn);
        togetherButton.setOnClickListener(this);
        playButton = rootView.findViewById(R.id.play);
        playButton.setOnClickListener(this);
        recyclerView = rootView.findViewById(R.id.recycleview);
        if (this.getArguments() != null && this.getArguments().containsKey("path")) {
            audioPath = this.getArguments().getString("path");
        }
        layoutManager = new LinearLayoutManager(getContext());
        adapter = new TogetherAdapter();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        loadAudio(audioPath);
    }

    @Override
    public void refreshData() {

    }

    @Override
    public void loadData() {

    }

    /**
     * Decodes off the main thread and builds the row on the UI thread afterwards. The right bound
     * is the full duration, so a fresh row counts as untrimmed in joinTracks.
     */
    public void loadAudio(String audioPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    showLoading();
                    AudioDecoder2 decoder = AudioDecoder2.open(audioPath);
                    durationMs = decoder.getDurationMillis();
                    waveform = decoder.getWaveform();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.i("WAudioCutAcitivity", e.getMessage());
                }
                // Runs even after an IOException, so a row is still added with whatever duration
                // and waveform the fields hold.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the UI thread: a screen left during the decode has nothing to show.
                        if (getActivity() == null) return;
                        TogetherBean newBean = new TogetherBean();
                        newBean.setFile(new File(TogetherFragment.this.audioPath));
                        newBean.setDurtion(durationMs);
                        newBean.setInts(waveform);
                        newBean.setLeftDurtion(0);
                        newBean.setRightDurtion((int) durationMs);
                        beans.add(newBean);
                        adapter.replaceBeans(beans);
                        hideLoading();
                    }
                });
            }
        }).start();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_btn:
                // Stops playback before opening the picker so the loop does not keep playing
                // underneath it.
                adapter.stopPlayback();
                AddAllMusicActivity.start(getContext(), false);
                break;
            case R.id.together_btn:
                joinTracks();
                break;
            case R.id.play:
                // Toggles first and then acts on the new state: true starts the sequence from row
                // 0, false stops it.
                playing = !playing;
                if (playing) {
                    BusUtils.post("play_type_change", true);
                    PlayNext(0);
                } else {
                    // Sequence mode is cleared before the stop so that stopping does not move on
                    // to another row.
                    adapter.setSeeking(false);
                    if (adapter != null) {
                        adapter.stopPlayback();
                    }
                    BusUtils.post("play_type_change", false);
                }
                break;
        }
    }

    /**
     * Needs at least two rows and every range at least 1000 ms. For example, left 2000 and right
     * 2800 gives 800, and the join ends with a toast. Playback is reset before the range check.
     */
    private void joinTracks() {

        List<TogetherBean> beans = adapter.getBeans();
        if (beans.size() == 0) {
            showErrorToast("请先添加音频文件");
            return;
        }
        if (beans.size() == 1) {
            showErrorToast("音频文件不能小于2");
            return;
        }
        cutPaths.clear();
        adapter.resetPlayback();
        for (int i = 0; i < beans.size(); i++) {
            if (beans.get(i).getRightDurtion() - beans.get(i).getLeftDurtion() < 1000) {
                showErrorToast("拼接区域不得小于一秒");
                return;
            }
        }
        showLoading();
        // Rows are handled one after another on this thread, and each path is appended in row
        // order, which is the order concatAudio joins them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 未裁剪的文件直接拼接，裁剪过的先截取片段
                for (int i = 0; i < beans.size(); i++) {
                    // A row spanning 0 to its full duration is used by path as it is; any other
                    // range is cut first. A 5000 ms track set to 0–5000 is used as is, while
                    // 0–4000 is cut.
                    if (beans.get(i).getLeftDurtion() == 0 && beans.get(i).getRightDurtion() == beans.get(i).getDurtion()) {
                        cutPaths.add(beans.get(i).getFile().getPath());
                    } else {
                        cutSegment(beans.get(i));
                    }
                }
                concatAudio();
            }
        }).start();
    }

    /**
     * The output name joins the recorder folder, a fixed prefix, the current time to the second
     * and the extension from the saved recorder type.
     */
    public void concatAudio() {
        String filename = TimeUtils.getNowString(
                new SimpleDateFormat(
                        "yyyyMMdd_HH_mm_ss",
                        Locale.SIMPLIFIED_CHINESE
                )
        );
        String outputPath = FileUtils.getRecorderDir(LYApplication.getInstance()) + "拼接_" + filename + "." + PreferenceLocalDataSource.INSTANCE.getKeyRecorderType();
        for (int i = 0; i < cutPaths.size(); i++) {
            Log.i("togetherCeshi","togtherPath:"+cutPaths.get(i));
        }
        // The command runs through RxJava, and the result comes back to the subscriber below.
        String[] commands = FfmpegCommands.concatFilesCommand(cutPaths, outputPath);
        RxFFmpegInvoke.getInstance().runCommandRxJava(commands).subscribe(new RxFFmpegSubscriber() {
            @Override
            public void onFinish() {
                // Clearing lets a later join start from an empty list; the refresh event is posted
                // in both branches so the recordings list picks up the new file.
                cutPaths.clear();
                // A screen left during the join keeps the joined file; only the screen work is skipped.
                if (getActivity() == null) {
                    BusUtils.post("allrecoder_fragment_refresh");
                    return;
                }
                try {
                    // Deletes the TogetherMusicDelete folder under the external cache directory.
                    com.blankj.utilcode.util.FileUtils.delete(getActivity().getExternalCacheDir().getCanonicalPath() + "/TogetherMusicDelete");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.i("charu", "拼接成功");
                showSuccessToast("拼接成功");
                BusUtils.post("allrecoder_fragment_refresh");
                hideLoading();
                // A finished join closes the hosting activity.
                getActivity().finish();
            }

            @Override
            public void onProgress(int progress, long progressTime) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(String message) {
                // Loading is hidden before the attachment check; the toast only appears while
                // attached.
                hideLoading();
                if (getActivity() == null) return;
                showErrorToast("拼接失败");
            }
        });
    }

    /**
     * Bounds are milliseconds multiplied by 1000, so the values passed are microseconds, and the
     * second value is a length rather than an end. For example, 2000 to 5000 ms gives start
     * 2,000,000 and length 3,000,000.
     */
    private void cutSegment(TogetherBean togetherBean) {
        String inputPath = togetherBean.getFile().getPath();
        Log.i("togetherCeshi","inputPath:"+inputPath);
        String filename = TimeUtils.getNowString(
                new SimpleDateFormat(
                        "yyyyMMdd_HH_mm_ss",
                        Locale.SIMPLIFIED_CHINESE
                )
        );
        // The current size of cutPaths goes into the name, so two cuts of the same file in one
        // join differ, e.g. cut_0_song and cut_2_song.
        String outputPath = FileUtils.getTogetherMusicDeleteDir(LYApplication.getInstance()) + "cut_" + cutPaths.size() + "_" + com.blankj.utilcode.util.FileUtils.getFileNameNoExtension(inputPath) + "." + com.blankj.utilcode.util.FileUtils.getFileExtension(inputPath);
        String[] commands = FfmpegCommands.extractAudioCommand(
                inputPath,
                FfmpegCommands.formatTime(togetherBean.getLeftDurtion() * 1000L, false),
                FfmpegCommands.formatTime((togetherBean.getRightDurtion() - togetherBean.getLeftDurtion()) * 1000L, false),
                outputPath
        );
        RxFFmpegInvoke.getInstance().runFFmpegCmd(commands);
        // The path is recorded after the command call, keeping cutPaths in row order.
        cutPaths.add(outputPath);
    }

    /**
     * Unregisters from the bus and stops the player so no loop keeps playing after the screen is
     * gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        BusUtils.unregister(this);
        if (adapter != null) {
            adapter.stopPlayback();
        }
    }
}
