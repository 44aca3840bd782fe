/*
 * Builds a mix from several audio files and either saves it or plays it as a preview. On start a
 * worker thread decodes the file named in the arguments for its duration and waveform, then the UI
 * thread adds it as the first track. Tracks picked on another screen arrive through the bus tag
 * "mix_music_add" and are appended with volume 100 and no loop. The mix button and the play button
 * both go through startMix, which orders the tracks and runs an FFmpeg command off the main
 * thread. A preview plays the output file, and when playback stops the file is deleted and the
 * button reset.
 */
package com.example.recorder.app.edit.mix;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.ixtatia.base.ui.base.BaseFragment;

import com.blankj.utilcode.util.BusUtils;
import com.example.recorder.R;
import com.example.recorder.app.edit.addmusic.AddAllMusicActivity;
import com.example.recorder.bean.MixBean;
import com.example.recorder.bean.TogetherBean;
import com.example.recorder.data.PreferenceLocalDataSource;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.TimeUtils;

import app.media.player.AudioPlayer;
import app.media.player.PlayerListener;
import app.audio2.AudioDecoder2;
import app.audio2.FfmpegCommands;
import app.audio2.FileUtils;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MixFragment extends BaseFragment implements View.OnClickListener {


    RecyclerView recyclerView;
    View addButton;
    View mixButton;
    ImageView playButton;
    private String audioPath;
    /**
     * Written by the decode thread in loadAudio and read on the UI thread afterwards.
     */
    private int[] waveform;
    private long duration;
    /**
     * Scratch list rebuilt before each replaceItems call; the adapter copies it, so it is not the
     * list the rows show.
     */
    List<MixBean> mixBeans = new ArrayList<>();
    private MixAdapter adapter;
    /**
     * Set only when a preview mix finishes; preparePlayer plays it and onPlaybackFinished deletes
     * it.
     */
    private String mixedPath;
    /**
     * Flipped by the play button and set back to false when a mix is refused or a preview ends.
     */
    boolean playing = false;
    LinearLayoutManager layoutManager;
    AudioPlayer player;
    /**
     * Needs mixedPath set first; it builds a one-file playlist from it. Of the listener callbacks
     * only onStopped acts, leading to onPlaybackFinished.
     */
    private void preparePlayer() {
        player = new AudioPlayer();
        player.setListener(new PlayerListener() {
            @Override public void onPrepared() {}
            @Override public void onError() {}
            @Override public void onStopped() { onPlaybackFinished(); }
            @Override public void onProgress(long millis) {}
            @Override public void onPrevious(int index) {}
            @Override public void onPause() {}
            @Override public void onTrackChanged(int index) {}
            @Override public void onIndexChanged(int index) {}
            @Override public void onStarted(int index) {}
        });
        List<File> files = new ArrayList<>();
        files.add(new File(mixedPath));
        player.setPlaylist(files);
        player.playFile(false);
    }

    @BusUtils.Bus(tag = "mix_music_add", threadMode = BusUtils.ThreadMode.MAIN)
    public void MusicAdd(List<TogetherBean> beans){
        mixBeans.clear();
        mixBeans.addAll(adapter.getItems());
        List<MixBean> temp = new ArrayList<>();
        for(int i=0;i<beans.size();i++){
            MixBean musicInfo = new MixBean();
            musicInfo.setSound(100);
            musicInfo.setXunhuan(false);
            musicInfo.setDurtion(beans.get(i).getDurtion());
            musicInfo.setFile(beans.get(i).getFile());
            musicInfo.setInts(beans.get(i).getInts());
            temp.add(musicInfo);
        }
        mixBeans.addAll(temp);
        adapter.replaceItems(mixBeans);

    }
    public void onPlaybackFinished() {
        // The file delete and the view changes are run on the UI thread, whichever thread
        // delivered the stop.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override public void run() {
                // The preview output is temporary and is removed once it has played.
                com.blankj.utilcode.util.FileUtils.delete(mixedPath);
                playing = false;
                playButton.setImageResource(R.drawable.playpause);
                BusUtils.post("allrecoder_fragment_refresh");
            }
        });
    }

    /**
     * The path travels in the arguments bundle, read back in initView; the page name is set on the
     * fragment directly.
     */
    public static MixFragment newInstance(String pageName, String path) {
        MixFragment fragment = new MixFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        fragment.setArguments(args);
        fragment.setPageName(pageName);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.mix_fragment;
    }

    @Override
    public void loadData() {

    }

    @Override
    public void refreshData() {

    }

    @Override
    public void initView() {
        // Registered here so the "mix_music_add" handler can receive tracks once the view exists;
        // onDestroy unregisters it.
        BusUtils.register(this);
        recyclerView = rootView.findViewById(R.id.recycleview);
        addButton = rootView.findViewById(R.id.add_btn);
        addButton.setOnClickListener(this);
        mixButton = rootView.findViewById(R.id.mix_btn);
        mixButton.setOnClickListener(this);
        playButton = rootView.findViewById(R.id.play);
        playButton.setOnClickListener(this);
        layoutManager = new LinearLayoutManager(getContext());
        adapter = new MixAdapter();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Without a "path" argument audioPath stays null, and loadAudio is still called with it.
        if (getArguments() != null && getArguments().containsKey("path")) {
            audioPath = getArguments().getString("path");
        }
        loadAudio(audioPath);
    }

    /**
     * Decodes on a new thread. If open throws IOException, duration and waveform keep their
     * earlier values, 0 and null the first time, and a track is still added.
     */
    public void loadAudio(final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    showLoading();

                    AudioDecoder2 decoder = AudioDecoder2.open(path);
                    duration = decoder.getDurationMillis();
                    waveform = decoder.getWaveform();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.i("WAudioCutAcitivity", e.getMessage());
                }
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the UI thread: a screen left during the decode has nothing to show.
                        if (getActivity() == null) return;
                        MixBean musicInfo = new MixBean();
                        // Uses the field audioPath, which holds the same value that initView
                        // passed in as path.
                        musicInfo.setFile(new File(audioPath));
                        musicInfo.setDurtion(duration);
                        musicInfo.setInts(waveform);
                        // The range spans from 0 to the whole duration, in ms.
                        musicInfo.setLeftDurtion(0);
                        musicInfo.setRightDurtion((int) (duration));
                        musicInfo.setXunhuan(false);
                        musicInfo.setSound(100);
                        mixBeans.add(musicInfo);
                        adapter.replaceItems(mixBeans);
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
                AddAllMusicActivity.start(getContext(), true);
                break;
            case R.id.mix_btn:
                startMix(false);
                break;
            case R.id.play:
                // Flipped before mixing, so startMix's early returns can set it back and restore
                // the icon.
                playing = !playing;
                if (playing) {
                    playButton.setImageResource(R.drawable.playplay);
                    //先合并，回调后再播放
                    startMix(true);
                } else {
                    playButton.setImageResource(R.drawable.playpause);
                    // Stopping a preview also drops the player, so the next play starts a fresh
                    // mix and player.
                    if(player != null){
                        player.stop();
                        player = null;
                    }

                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusUtils.unregister(this);
        // Stops any preview still playing when the fragment is destroyed.
        if (player != null) {
            player.stop();
            player = null;
        }
    }

    /**
     * 最长的音频作为第一段（不循环），其后依次为循环音频和其余音频
     */
    private void startMix(boolean isplay) {
        // Reads the adapter's live list, so any loop flag cleared below also shows in the rows on
        // their next bind.
        final List<MixBean> musicInfos = adapter.getItems();
        if (musicInfos.size() == 0) {
            showToast("请先添加音频文件");
            playing = false;
            playButton.setImageResource(R.drawable.playpause);
            return;
        }
        if (musicInfos.size() == 1) {
            showToast("音频文件不能小于2");
            playing = false;
            playButton.setImageResource(R.drawable.playpause);
            return;
        }
        List<MixBean> overlayTracks = new ArrayList<>();//叠加的音频
        List<MixBean> originalTracks = new ArrayList<>();//原音频
        List<MixBean> result = new ArrayList<>();//最终结果
        // Tracks are split by their loop flag: looped ones go to overlayTracks, the rest to
        // originalTracks.
        for (int i = 0; i < musicInfos.size(); i++) {
            if (musicInfos.get(i).isXunhuan()) {// 循环音频为叠加音频
                overlayTracks.add(musicInfos.get(i));
            } else {
                originalTracks.add(musicInfos.get(i));
            }
        }
        if (originalTracks.size() == 0) {
            MixBean longest = musicInfos.get(0);
            // The search uses a strict greater-than, so on equal durations the earlier track stays
            // the longest.
            for (int i = 0; i < musicInfos.size(); i++) {
                if (musicInfos.get(i).getDurtion() > longest.getDurtion())
                    longest = musicInfos.get(i);
            }
            overlayTracks.remove(longest);
            // With every track looped, the longest loses its loop flag and leads; the others
            // follow, all looped.
            longest.setXunhuan(false);
            result.add(longest);
            result.addAll(overlayTracks);// 第一个音频为原音频，其它为叠加音频；
        } else {
            MixBean longest = musicInfos.get(0);
            for (int i = 0; i < musicInfos.size(); i++) {
                if (musicInfos.get(i).getDurtion() > longest.getDurtion())
                    longest = musicInfos.get(i);
            }
            // Example: A 30 s looped, B 60 s looped, C 20 s not looped gives originals [C] and
            // overlays [A, B]. B is longest and looped, so it is removed from overlays and
            // unflagged, and the result is [B, A, C].
            if (longest.isXunhuan()) {
                overlayTracks.remove(longest);
                longest.setXunhuan(false);
                result.add(longest);
                result.addAll(overlayTracks);
                result.addAll(originalTracks);
            } else {
                // Here the longest is already unlooped, so it only moves from originalTracks to
                // the front.
                originalTracks.remove(longest);
                result.add(longest);
                result.addAll(overlayTracks);
                result.addAll(originalTracks);
            }
        }
        showLoading();
        // The mix runs off the main thread; exportMix then only starts the FFmpeg job, whose
        // callbacks do the rest.
        new Thread(new Runnable() {
            @Override
            public void run() {
                exportMix(result, isplay);
            }
        }).start();
    }

    private void exportMix(List<MixBean> musicInfos, boolean isplay) {
        // The output name uses the current time to the second, placed in the recorder directory
        // with the extension taken from the preferences.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.SIMPLIFIED_CHINESE);
        String date = TimeUtils.getNowString(formatter);
        final String newFile = FileUtils.getRecorderDir(getContext()) + "混音_" + date + "." + PreferenceLocalDataSource.INSTANCE.getKeyRecorderType();
        // The command comes from the ordered list, so the first track, the longest, is what the
        // later tracks are laid over.
        String[] commands = FfmpegCommands.mixCommand(musicInfos, newFile);
        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(commands)
                .subscribe(new RxFFmpegSubscriber() {
                    @Override
                    public void onFinish() {
                        hideLoading();
                        // Left during the mix: a saved mix stays, a preview goes as its end would delete it.
                        if (getActivity() == null && isplay) com.blankj.utilcode.util.FileUtils.delete(newFile);
                        // Other screens are told to refresh whether or not this one is still
                        // attached.
                        BusUtils.post("allrecoder_fragment_refresh");
                        // After a detach, no toast and no playback are started.
                        if (getActivity() == null) return;
                        showToast("混音成功");
                        if(isplay){
                            // mixedPath is set before preparePlayer, which reads it to build the
                            // playlist.
                            mixedPath = newFile;
                            preparePlayer();
                        }

                    }

                    @Override
                    public void onProgress(int progress, long progressTime) {
                        Log.i("hunyin", "progress=" + progress + "--------------progressTime=" + progressTime);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(String message) {
                        // Errors are only logged; the loading view is hidden and nothing else is
                        // reset.
                        hideLoading();
                        Log.i("hunyin", message);
                    }
                });
    }

}
