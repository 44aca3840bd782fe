/*
 * Lets the user pick a time range on an audio file, play it back, and run ffmpeg edits on it: keep
 * the range, delete it, mute it, copy it to the share-plate directory, or render fades. filePath
 * is the working file, originalPath the one passed in, and pendingPath the faded render used for
 * playback and saving. Edits that replace the working file name a timestamped output beside it and
 * point filePath there before the command runs. They put the old path back on error. On success
 * they reload the waveform and delete the previous working file unless it is the original.
 * onDestroy either posts refresh events after a save or deletes leftover edit files.
 */
package com.example.recorder.app.edit.cut;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixtatia.base.ui.base.BaseFragment;

import com.blankj.utilcode.util.BusUtils;
import com.example.recorder.R;
import com.example.recorder.data.PreferenceLocalDataSource;
import com.example.recorder.widget.MySeekBar;
import com.example.recorder.widget.NewSimpleWaveformView;
import com.example.recorder.widget.NoThumbSeekBar;
import com.example.recorder.widget.TwoSeekBar;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.FileUtils;

import app.media.player.AudioPlayer;
import app.media.player.PlayerListener;
import app.audio2.AudioDecoder2;
import app.audio2.FfmpegCommands;
import app.audio2.TimeUtils;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NewCutFragment extends BaseFragment implements View.OnClickListener {

    private NoThumbSeekBar noThumbSeekBar;
    private View loopButton, saveButton;
    private ImageView playButton;
    private MySeekBar playerSeekBar;
    private TwoSeekBar rangeSeekBar;
    private NewSimpleWaveformView waveformView;
    private TextView startTimeView, endTimeView,loopTextView;
    private TextView weitiaoButton, keepButton, deleteButton, silenceButton, splitButton, copyButton;

    private CutWeiTiaoFragment weitiaoFragment;
    private CutSongFragment songFragment;
    private FrameLayout controlContainer;

    /**
     * filePath changes with every edit that writes a new working file, while originalPath stays
     * the path from the arguments. pendingPath is null until saveEdit renders fades, and is set
     * back to null if the fade render fails.
     */
    private String filePath, pendingPath, originalPath;
    /**
     * duration and waveformData are filled by reloadWaveform from the decoded working file. They
     * keep their old values if decoding throws.
     */
    private long duration = 0;
    private int[] waveformData;
    /**
     * The index of a button in this list is the tool index used by highlightTool, createToolIcon
     * and selectTool. It runs from 0 for weitiaoButton to 5 for copyButton, in the order initView
     * adds them.
     */
    private List<TextView> toolButtons = new ArrayList<>();
    /**
     * -1 means no tool is highlighted. previousTool holds the selection from before the latest
     * highlightTool call.
     */
    private int selectedTool = -1, previousTool = -1;
    private AudioPlayer audioPlayer;
    /**
     * playing drives the play button icon and makes most buttons ignore clicks. saved decides in
     * onDestroy whether files are kept or deleted.
     */
    private boolean playing = false, loopEnabled = false, saved = false;
    /**
     * These are the selection bounds in milliseconds on the working file's timeline. Both stay -1
     * until the first reloadWaveform completes and sets them to 0 and the duration.
     */
    private int startMs = -1, endMs = -1;
    /**
     * Whole seconds from 0 to 5, set by the song panel. When either is non-zero, playback and
     * saving of an existing cut go through saveEdit.
     */
    private int fadeInSeconds = 0, fadeOutSeconds = 0;
    /**
     * When true, playback and the save button use the faded render in pendingPath instead of
     * playing the range of filePath directly.
     */
    private boolean fromExistingCut = false;

    /**
     * The audio path travels in the arguments under the key "path", and initView reads it back
     * under the same key.
     */
    public static NewCutFragment newInstance(String pageName, String audioPath) {
        NewCutFragment fragment = new NewCutFragment();
        Bundle args = new Bundle();
        args.putString("path",audioPath);
        fragment.setArguments(args);
        fragment.setPageName(pageName);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cut_fragment;
    }

    @Override
    public void refreshData() {

    }

    @Override
    public void initView() {
        loopButton = rootView.findViewById(R.id.xh_btn);
        loopButton.setOnClickListener(this);
        saveButton = rootView.findViewById(R.id.bc_btn);
        saveButton.setOnClickListener(this);
        playButton = rootView.findViewById(R.id.play);
        playButton.setOnClickListener(this);

        startTimeView = rootView.findViewById(R.id.starttime);
        endTimeView = rootView.findViewById(R.id.endtime);
        controlContainer = rootView.findViewById(R.id.kongzhi);
        weitiaoFragment = CutWeiTiaoFragment.newInstance();
        songFragment = CutSongFragment.newInstance();
        // Both panels are added to the same container, then hidden in a second transaction. The
        // control area stays empty until createToolIcon shows one of them.
        getChildFragmentManager().beginTransaction().add(R.id.kongzhi, weitiaoFragment).add(R.id.kongzhi, songFragment).commit();
        getChildFragmentManager().beginTransaction().hide(weitiaoFragment).hide(songFragment).commitAllowingStateLoss();
        weitiaoButton = rootView.findViewById(R.id.weitiao);
        weitiaoButton.setOnClickListener(this);
        keepButton = rootView.findViewById(R.id.baoliu);
        keepButton.setOnClickListener(this);
        deleteButton = rootView.findViewById(R.id.shanchu);
        deleteButton.setOnClickListener(this);
        silenceButton = rootView.findViewById(R.id.shenyin);
        silenceButton.setOnClickListener(this);
        splitButton = rootView.findViewById(R.id.jianqie);
        splitButton.setOnClickListener(this);
        copyButton = rootView.findViewById(R.id.fuzhi);
        copyButton.setOnClickListener(this);
        toolButtons.add(weitiaoButton);
        toolButtons.add(keepButton);
        toolButtons.add(deleteButton);
        toolButtons.add(silenceButton);
        toolButtons.add(splitButton);
        toolButtons.add(copyButton);
        noThumbSeekBar = rootView.findViewById(R.id.noThumbSeekBar);
        playerSeekBar = rootView.findViewById(R.id.sb_player);
        playerSeekBar.setEnableMove(false);
        waveformView = rootView.findViewById(R.id.boxintu);
        waveformView.setWaveformColorRes(R.color.colorAccent);
        loopTextView=rootView.findViewById(R.id.xunhuan);
        rangeSeekBar = rootView.findViewById(R.id.seekbar);
        // Both paths start as the same string. Later cleanup compares against originalPath so the
        // file that was passed in is not handed to FileUtils.delete.
        if (getArguments()!=null&&getArguments().containsKey("path"))
        {
            filePath = getArguments().getString("path");
            originalPath = getArguments().getString("path");
        }
        // The waveform loads on a background thread. startMs and endMs are therefore still -1 when
        // the listeners below are registered, and get their first values when loading finishes.
        reloadWaveform();

        // Dragging a thumb mirrors the new bound onto noThumbSeekBar and stores it in the field.
        // The left thumb also moves the playback bar, so its marker sits at the start of the
        // range.
        rangeSeekBar.setOnSeekBarChangeListener(new TwoSeekBar.SeekBarListener() {
            @Override
            public void onRightProgressChanged(TwoSeekBar seekbar, int dur) {
                noThumbSeekBar.setRightDurtion(dur);
                endMs = dur;
            }

            @Override
            public void onLeftProgressChanged(TwoSeekBar seekbar, int dur) {
                noThumbSeekBar.setLeftDurtion(dur);
                playerSeekBar.setProgress(dur);
                startMs = dur;
            }

            @Override
            public void onSeekStart() {
            }

            @Override
            public void onSeekStop() {
            }
        });
    }

    @Override
    public void loadData() {
        // Both bind methods return at once while playing is set, leaving the panel buttons without
        // listeners in that case.
        bindWeitiaoListeners();
        bindSongListeners();
    }

    /**
     * Each of the four weitiao panel buttons moves one bound by 100 ms, clamps it, and copies it
     * onto the range bar, the marker bar and the field. The two start-bound buttons also move the
     * playback bar.
     */
    private void bindWeitiaoListeners() {
        if (playing) return;
        if (weitiaoFragment != null) {
            weitiaoFragment.setQdRemoveClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The start is clamped at zero: with startMs 60 the step gives -40, which
                    // becomes 0.
                    int temp = startMs - 100;
                    if (temp < 0) {
                        temp = 0;
                    }
                    rangeSeekBar.setLeftDurtion(temp);
                    noThumbSeekBar.setLeftDurtion(temp);
                    playerSeekBar.setProgress(temp);
                    startMs = temp;

                }
            });
            weitiaoFragment.setQdAddClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The start is kept at least 100 ms before the end. With startMs 5000 and
                    // endMs 5150, 5100 is not below 5050, so the start becomes 5050.
                    int temp = startMs + 100;
                    if (temp >= endMs - 100) {
                        temp = endMs - 100;
                    }

                    rangeSeekBar.setLeftDurtion(temp);
                    noThumbSeekBar.setLeftDurtion(temp);
                    playerSeekBar.setProgress(temp);
                    startMs = temp;
                }
            });

            weitiaoFragment.setZdRemoveClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The end is kept at least 100 ms after the start. With startMs 5000 and endMs
                    // 5150, 5050 is not above 5100, so the end becomes 5100.
                    int temp = endMs - 100;
                    if (temp <= startMs + 100) {
                        temp = startMs + 100;
                    }
                    rangeSeekBar.setRightDurtion(temp);
                    noThumbSeekBar.setRightDurtion(temp);
                    endMs = temp;
                }
            });
            weitiaoFragment.setZdAddClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The end is capped at the file length. With duration 60000 and endMs 59950
                    // the step gives 60050, which becomes 60000; the cast narrows the long
                    // duration to the int field.
                    int temp = endMs + 100;
                    if (temp > duration) {
                        temp = (int) duration;
                    }
                    rangeSeekBar.setRightDurtion(temp);
                    noThumbSeekBar.setRightDurtion(temp);
                    endMs = temp;
                }
            });
        }
    }

    /**
     * Each seconds callback stores its count as the fade-in when isFadeIn is true and as the
     * fade-out otherwise, so the two lengths are chosen independently. The mute callback runs
     * trimAudio on the current selection.
     */
    private void bindSongListeners() {
        if(playing)return;
        if (songFragment != null) {
            songFragment.setListener(new CutSongFragment.SongCutListener() {
                @Override
                public void onOneSecond(boolean isFadeIn) {
                    if (isFadeIn == true) {
                        fadeInSeconds = 1;
                    } else {
                        fadeOutSeconds = 1;
                    }
                }

                @Override
                public void onTwoSeconds(boolean isFadeIn) {
                    if (isFadeIn == true) {
                        fadeInSeconds = 2;
                    } else {
                        fadeOutSeconds = 2;
                    }
                }

                @Override
                public void onThreeSeconds(boolean isFadeIn) {
                    if (isFadeIn == true) {
                        fadeInSeconds = 3;
                    } else {
                        fadeOutSeconds = 3;
                    }
                }

                @Override
                public void onFourSeconds(boolean isFadeIn) {
                    if (isFadeIn == true) {
                        fadeInSeconds = 4;
                    } else {
                        fadeOutSeconds = 4;
                    }
                }

                @Override
                public void onFiveSeconds(boolean isFadeIn) {
                    if (isFadeIn == true) {
                        fadeInSeconds = 5;
                    } else {
                        fadeOutSeconds = 5;
                    }
                }

                @Override
                public void onZeroSeconds(boolean isFadeIn) {
                    if (isFadeIn == true) {
                        fadeInSeconds = 0;
                    } else {
                        fadeOutSeconds = 0;
                    }
                }

                @Override
                public void onMuteClick() {
                    trimAudio();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // While playing, only play, loop and save stay usable
        if (playing && v.getId() != R.id.play && v.getId() != R.id.xh_btn && v.getId() != R.id.bc_btn) {
            return;
        }
        // The length check runs for every button that gets past the playing check, including play,
        // loop and save. With startMs 2000 and endMs 2900, the 900 ms selection stops the click
        // here.
        if(endMs-startMs<1000)
        {
            showToast("选取区域不能小于1秒");
            return;
        }

        // The edit buttons highlight their tool first and then start the edit. weitiao and shenyin
        // only highlight, which shows their panel through createToolIcon.
        switch (v.getId()) {
            case R.id.weitiao:
                highlightTool(0);
                break;
            case R.id.baoliu:
                highlightTool(1);
                cutAudio();
                break;
            case R.id.shanchu:
                highlightTool(2);
                deleteSelection();
                break;
            case R.id.shenyin:
                highlightTool(3);
                break;
            case R.id.jianqie:
                highlightTool(4);
                cutAndShare();
                break;
            case R.id.fuzhi:
                highlightTool(5);
                copyAudio();
                break;
            case R.id.bc_btn:
                // With fromExistingCut and a fade set, the save needs a fresh render. playing is
                // cleared and saved is set first, so that saveEdit's final callback takes its
                // saved branch and closes the activity.
                if(fromExistingCut)
                {
                    if (!(fadeInSeconds == 0 && fadeOutSeconds == 0)) {
                        playing = false;
                        saved = true;
                        saveEdit();
                    }else
                    {
                        saved = true;
                        getActivity().finish();
                        showTip("保存成功");
                    }
                }else
                {
                    // The working file in filePath is the result that is kept, and only the fade
                    // render is removed. saved makes onDestroy post the refresh events instead of
                    // deleting files.
                    FileUtils.delete(pendingPath);
                    saved = true;
                    getActivity().finish();
                    showTip("保存成功");
                }

                break;
            case R.id.xh_btn:
                // Looping only changes what onPlaybackFinished does when playback ends; the text
                // color shows the current state.
                loopEnabled = !loopEnabled;
                if (loopEnabled) {
                    loopTextView.setTextColor(Color.parseColor("#ff067afe"));
                } else {
                    loopTextView.setTextColor(Color.parseColor("#ffbdbdbd"));
                }
                break;
            case R.id.play:
                // The flag flips before setupPlayer reads it, so the same button starts and stops
                // playback of the current working file.
                playing = !playing;
                updatePlayButton();
                setupPlayer(playing, filePath);
                break;
        }
    }

    // Selecting the already selected tool again deselects it
    private void highlightTool(int toolIndex) {
        previousTool = selectedTool;
        selectedTool = toolIndex;

        // A second call with the same index turns the highlight off. The edit methods rely on
        // this: onClick highlights tool 1, and cutAudio calls highlightTool(1) again when it ends,
        // clearing it.
        if (toolIndex == previousTool) {
            if (toolIndex != -1) {
                toolButtons.get(selectedTool).setCompoundDrawables(null, createToolIcon(selectedTool, false), null, null);
                previousTool = -1;
                selectedTool = -1;
            }
        } else {
            // The previous tool's icon is built before the new one's because each call also
            // commits panel visibility. The later commit decides which panel stays visible.
            if (previousTool != -1) {
                toolButtons.get(previousTool).setCompoundDrawables(null, createToolIcon(previousTool, false), null, null);
            }
            if (selectedTool != -1) {
                toolButtons.get(selectedTool).setCompoundDrawables(null, createToolIcon(selectedTool, true), null, null);
            }
        }
    }

    /**
     * Besides loading the icon, each call commits a child transaction. A selected tool 0 shows the
     * weitiao panel, and a selected tool 3 shows the song panel. Every other case hides both
     * panels.
     */
    private Drawable createToolIcon(int tool, boolean selected) {
        Drawable drawable = null;
        if (tool == 0) {
            if (selected) {
                getChildFragmentManager().beginTransaction().show(weitiaoFragment).hide(songFragment).commitAllowingStateLoss();
                drawable = getActivity().getResources().getDrawable(R.drawable.cut_select_weitiao);
            } else {
                getChildFragmentManager().beginTransaction().hide(weitiaoFragment).hide(songFragment).commitAllowingStateLoss();
                drawable = getActivity().getResources().getDrawable(R.drawable.cut_no_weitiao);
            }
        } else if (tool == 1) {
            if (selected) {
                getChildFragmentManager().beginTransaction().hide(weitiaoFragment).hide(songFragment).commitAllowingStateLoss();
                drawable = getActivity().getResources().getDrawable(R.drawable.cut_select_baoliu);
            } else {
                getChildFragmentManager().beginTransaction().hide(weitiaoFragment).hide(songFragment).commitAllowingStateLoss();
                drawable = getActivity().getResources().getDrawable(R.drawable.cut_no_baoliu);
            }
        } else if (tool == 2) {
            if (selected) {
                getChildFragmentManager().beginTransaction().hide(weitiaoFragment).hide(songFragment).commitAllowingStateLoss();
                drawable = getActivity().getResources().getDrawable(R.drawable.cut_select_delete);
            } else {
                getChildFragmentManager().beginTransaction().hide(weitiaoFragment).hide(songFragment).commitAllowingStateLoss();
                drawable = getActivity().getResources().getDrawable(R.drawable.cut_no_delete);
            }
        } else if (tool == 3) {
            if (selected) {
                getChildFragmentManager().beginTransaction().hide(weitiaoFragment).show(songFragment).commitAllowingStateLoss();
                drawable = getActivity().getResources().getDrawable(R.drawable.cut_select_song);
            } else {
                getChildFragmentManager().beginTransaction().hide(weitiaoFragment).hide(songFragment).commitAllowingStateLoss();
                drawable = getActivity().getResources().getDrawable(R.drawable.cut_no_song);
            }
        } else if (tool == 4) {
            getChildFragmentManager().beginTransaction().hide(weitiaoFragment).hide(songFragment).commitAllowingStateLoss();
            if (selected) {
                drawable = getActivity().getResources().getDrawable(R.drawable.cut_select_jianqie);
            } else {
                drawable = getActivity().getResources().getDrawable(R.drawable.cut_no_jianqie);
            }
        } else if (tool == 5) {
            getChildFragmentManager().beginTransaction().hide(weitiaoFragment).hide(songFragment).commitAllowingStateLoss();
            if (selected) {
                drawable = getActivity().getResources().getDrawable(R.drawable.cut_select_fuzhi);
            } else {
                drawable = getActivity().getResources().getDrawable(R.drawable.cut_no_fuzhi);
            }
        }
        // Callers pass 0 to 5; any other index leaves drawable null at this point.
        // setCompoundDrawables uses the bounds already set on a drawable, so they are set to its
        // minimum size here.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        return drawable;
    }

    /**
     * After a save, the kept files stay and three bus events ask other screens to refresh.
     * Otherwise the fade render and the current working file are deleted, the working file only
     * when it is not the path that was passed in. Earlier working files were already removed as
     * each successful edit finished.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (saved) {
            BusUtils.post("allrecoder_fragment_refresh");
            BusUtils.post("folder_fragment_refresh");
            BusUtils.post("folder_recorder_change");
            showTip("保存成功");
        } else {
            FileUtils.delete(pendingPath);
            if(filePath!=originalPath)
            {
                FileUtils.delete(filePath);
            }
        }
    }

    @Override
    public void onPause() {
        // Leaving the screen stops playback and drops the player, so the next play builds a new
        // one.
        super.onPause();
        playing = false;
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer = null;
        }
    }

    /**
     * The player is built lazily and set to null after every stop, so each start makes a new one
     * with a fresh listener. Outside fromExistingCut mode, its playlist is the single file at
     * path, set only at creation.
     */
    private void setupPlayer(boolean isPlaying, String path) {

        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer();
            audioPlayer.setListener(new PlayerListener() {
                @Override
                public void onProgress(long position) {
                    onPlayProgress(position);
                }

                @Override
                public void onStopped() {
                    onPlaybackFinished();
                }

                // Range dragging is turned off while audio plays; onPlaybackFinished turns it back
                // on.
                @Override
                public void onStarted(int index) {
                    rangeSeekBar.setEnableMove(false);
                }

                @Override
                public void onPrepared() {
                }

                @Override
                public void onTrackChanged(int index) {
                }

                @Override
                public void onError() {
                }

                @Override
                public void onIndexChanged(int index) {
                }

                @Override
                public void onPrevious(int state) {
                }

                @Override
                public void onPause() {
                }
            });
            if (!fromExistingCut) {
                List<File> files = new ArrayList<>();
                files.add(new File(path));
                audioPlayer.setPlaylist(files);

            }
        }

        // In a plain session the range from startMs to endMs of the working file is played. An
        // existing cut without fades reloads the file and plays the same range. With fades, the
        // render in pendingPath holds only the selection, so it plays from 0 for endMs - startMs;
        // for example, a 2000 to 5500 selection plays 0 to 3500.
        if (isPlaying) {
            if (!fromExistingCut) {

                audioPlayer.playRange(startMs, endMs);
            } else if (fadeInSeconds == 0 && fadeOutSeconds == 0) {
                List<File> files = new ArrayList<>();
                files.add(new File(path));
                audioPlayer.setPlaylist(files);
                audioPlayer.playRange(startMs, endMs);
            } else {
                if(pendingPath!=null)
                {
                    List<File> files = new ArrayList<>();
                    files.add(new File(pendingPath));
                    audioPlayer.setPlaylist(files);
                    audioPlayer.playRange(0, endMs - startMs);
                }else {
                    // No render exists yet, so saveEdit makes one. Because playing is still true,
                    // its final callback starts this playback itself.
                    saveEdit();
                }
            }
        } else {
            // Stopping drops the player, so the next start rebuilds it with the current path.
            audioPlayer.stop();
            audioPlayer = null;
        }
    }

    /**
     * The icon follows the playing flag, so callers change the flag before calling this.
     */
    public void updatePlayButton() {
        if (playing) {
            playButton.setImageResource(R.drawable.playplay);
        } else {
            playButton.setImageResource(R.drawable.playpause);
        }
    }

    /**
     * Player positions are posted to the UI thread. In fromExistingCut mode the position is inside
     * the rendered selection, so startMs is added to map it back: progress 1500 with startMs 4000
     * shows 5500.
     */
    public void onPlayProgress(long progress) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!fromExistingCut) {
                    playerSeekBar.setProgress((int)progress);
                    Log.i("durtion", "mills-----" + progress + "----------endDurtion---------" + endMs);
                    rangeSeekBar.setPlayState((int) progress, true);
                } else {
                    playerSeekBar.setProgress((int) progress + startMs);
                    Log.i("durtion", "mills-----" + (progress + startMs) + "----------endDurtion---------" + endMs);
                    rangeSeekBar.setPlayState((int) progress + startMs, true);
                }
            }
        });
    }

    /**
     * The player reference is cleared because setupPlayer only builds one when the field is null.
     * With loop on and playing still set, the same range restarts; otherwise range dragging,
     * switched off in onStarted, is allowed again.
     */
    public void onPlaybackFinished() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                audioPlayer = null;
                if (loopEnabled) {
                    if (playing) {
                        setupPlayer(playing, filePath);
                    } else {
                        rangeSeekBar.setEnableMove(true);
                    }
                } else {
                    playing = false;
                    rangeSeekBar.setEnableMove(true);
                }
                updatePlayButton();
            }
        });
    }

    /**
     * Keeps only the selection. The working file is cut from startMs for endMs - startMs into
     * cut_<time> with the same extension in the same directory, and that output becomes the new
     * working file. Both times are milliseconds scaled by 1000 for formatTime: 2000 to 7000 gives
     * 2000000 and 5000000.
     */
    public void cutAudio() {
        if(endMs-startMs<1000)
        {
            showToast("选取区域不能小于1秒");
            highlightTool(1);
            return;
        }
        showLoading();
        String source = filePath;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.SIMPLIFIED_CHINESE);
        String time = com.blankj.utilcode.util.TimeUtils.getNowString(formatter);
        // filePath points at the output before ffmpeg finishes; onError sets it back to source.
        filePath = FileUtils.getDirName(filePath) + "cut_" + time + "." + FileUtils.getFileExtension(filePath);
        String[] command = FfmpegCommands.extractAudioCommand(source, FfmpegCommands.formatTime(startMs * 1000L, false), FfmpegCommands.formatTime((endMs - startMs) * 1000L, false), filePath);

        RxFFmpegInvoke.getInstance().runCommandRxJava(command).subscribe(new RxFFmpegSubscriber() {
            @Override
            public void onFinish() {
                hideLoading();
                // reloadWaveform also hides loading again once decoding ends. startMs and endMs
                // are left as they were, since reloadWaveform only sets them while they are -1.
                reloadWaveform();
                // The previous intermediate file goes to FileUtils.delete, but never the file that
                // was passed in.
                if (source != originalPath) {
                    FileUtils.delete(source);
                }
                // This second call with index 1 turns off the highlight set in onClick.
                highlightTool(1);
                showTip("操作成功");
            }

            @Override
            public void onProgress(int progress, long remainingTime) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(String message) {
                filePath = source;
                hideLoading();
                highlightTool(1);
                showToast("操作失败");
                Log.i("charu", "失败" + message);
            }
        });
    }

    /**
     * Runs the same extraction as cutAudio, so the selection also replaces the working file. It
     * then copies the result into the share-plate directory as shareplate_<time>, reusing the
     * output's timestamp and extension.
     */
    public void cutAndShare() {
        if(endMs-startMs<1000)
        {
            showToast("选取区域不能小于1秒");
            highlightTool(4);
            return;
        }
        showLoading();
        String source = filePath;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.SIMPLIFIED_CHINESE);
        String time = com.blankj.utilcode.util.TimeUtils.getNowString(formatter);
        filePath = FileUtils.getDirName(filePath) + "cut_" + time + "." + FileUtils.getFileExtension(filePath);
        String[] command = FfmpegCommands.extractAudioCommand(source, FfmpegCommands.formatTime(startMs * 1000L, false), FfmpegCommands.formatTime((endMs - startMs) * 1000L, false), filePath);

        RxFFmpegInvoke.getInstance().runCommandRxJava(command).subscribe(new RxFFmpegSubscriber() {
            @Override
            public void onFinish() {
                reloadWaveform();
                if (source != originalPath) {
                    FileUtils.delete(source);
                }
                highlightTool(4);
                String sharePlateFilePath = app.audio2.FileUtils.getShearPlateDir(getActivity()) + "shareplate_" + time + "." + FileUtils.getFileExtension(filePath);
                // The share-plate path is recorded only when FileUtils.copy returns true.
                if (FileUtils.copy(filePath, sharePlateFilePath)) {
                    PreferenceLocalDataSource.INSTANCE.setKeySharePlate(sharePlateFilePath);
                    hideLoading();
                }

                // The tip is shown whether or not the copy succeeded. reloadWaveform, started
                // above, hides loading once decoding ends.
                showTip("裁剪成功");
            }

            @Override
            public void onProgress(int progress, long remainingTime) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(String message) {
                filePath = source;
                hideLoading();
                highlightTool(4);
                Log.i("charu", "失败" + message);
                showToast("裁剪失败");
            }
        });
    }

    /**
     * Unlike the two methods above, this leaves filePath unchanged. The selection is written
     * straight into the share-plate directory and its path is stored, so there is nothing to
     * reload or delete afterwards.
     */
    public void copyAudio() {
        if(endMs-startMs<1000)
        {
            showToast("选取区域不能小于1秒");
            highlightTool(5);
            return;
        }
        showLoading();
        String source = filePath;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.SIMPLIFIED_CHINESE);
        String time = com.blankj.utilcode.util.TimeUtils.getNowString(formatter);
        String copyFilePath = app.audio2.FileUtils.getShearPlateDir(getActivity()) + "cut_" + time + "." + FileUtils.getFileExtension(source);
        String[] command = FfmpegCommands.extractAudioCommand(source, FfmpegCommands.formatTime(startMs * 1000L, false), FfmpegCommands.formatTime((endMs - startMs) * 1000L, false), copyFilePath);

        RxFFmpegInvoke.getInstance().runCommandRxJava(command).subscribe(new RxFFmpegSubscriber() {
            @Override
            public void onFinish() {
                highlightTool(5);
                PreferenceLocalDataSource.INSTANCE.setKeySharePlate(copyFilePath);
                hideLoading();
                showTip("复制成功");
            }

            @Override
            public void onProgress(int progress, long remainingTime) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(String message) {
                hideLoading();
                highlightTool(5);
                showTip("操作失败");
                Log.i("charu", "失败" + message);
            }
        });
    }

    /**
     * Removes the selection by passing the source, the start time with startTmp, and the end time
     * with endTmp to trimCopyCommand. ConcatSubscriber then joins whichever parts can be opened
     * into the new working file. Unlike cutAudio, both times are absolute positions: 3000 to 8000
     * passes 3000000 and 8000000.
     */
    public void deleteSelection() {
        if(endMs-startMs<1000)
        {
            showToast("选取区域不能小于1秒");
            highlightTool(2);
            return;
        }
        showLoading();
        String source = filePath;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.SIMPLIFIED_CHINESE);
        String time = com.blankj.utilcode.util.TimeUtils.getNowString(formatter);
        // From here on filePath names the joined output. ConcatSubscriber and
        // ConcatResultSubscriber set it back to source on error, and ConcatSubscriber replaces it
        // when fewer than two parts remain.
        filePath = FileUtils.getDirName(filePath) + "cut_" + time + "." + FileUtils.getFileExtension(filePath);
        String startTime = FfmpegCommands.formatTime(startMs * 1000L, false);
        String startTmp = FileUtils.getDirName(filePath) + "cut_startPath_" + time + "." + FileUtils.getFileExtension(filePath);
        String endTime = FfmpegCommands.formatTime(endMs * 1000L, false);

        String endTmp = FileUtils.getDirName(filePath) + "cut_endPath_" + time + "." + FileUtils.getFileExtension(filePath);
        String[] command = FfmpegCommands.trimCopyCommand(source, startTime, startTmp, endTime, endTmp);
        RxFFmpegInvoke.getInstance().runCommandRxJava(command).subscribe(new ConcatSubscriber(this, startTmp, endTmp, source, filePath));
    }

    /**
     * This works in two stages: first the selection is extracted to tmpPath, then the fades are
     * applied into pendingPath. The previous pendingPath is passed to FileUtils.delete first.
     */
    public void saveEdit() {
        if(endMs-startMs<1000)
        {
            showToast("选取区域不能小于1秒");
            return;
        }
        // Each render replaces the one before it, so the old file is removed before starting.
        FileUtils.delete(pendingPath);
        showLoading();
        String source = filePath;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.SIMPLIFIED_CHINESE);
        String time = com.blankj.utilcode.util.TimeUtils.getNowString(formatter);
        // Stage one writes the selection to cut_drdc_<time>. Stage two, in onFinish, reads that
        // file and writes the faded result, after which tmpPath is deleted.
        String tmpPath = FileUtils.getDirName(filePath) + "cut_drdc_" + time + "." + FileUtils.getFileExtension(filePath);
        String[] command = FfmpegCommands.extractAudioCommand(source, FfmpegCommands.formatTime((startMs) * 1000L, false), FfmpegCommands.formatTime((endMs - startMs) * 1000L, false), tmpPath);
        RxFFmpegInvoke.getInstance().runCommandRxJava(command).subscribe(new RxFFmpegSubscriber() {
            @Override
            public void onFinish() {
                pendingPath = FileUtils.getDirName(filePath) + "cut_" + time + "." + FileUtils.getFileExtension(filePath);
                String[] fadeCommand;
                // The fade-out starts fadeOutSeconds before the end, clamped at 0, and lasts at
                // most the selection length. Both values are floats: a 3500 ms selection with
                // fade-out 2 passes "1.5" and "2.0", and with fade-out 5 it passes "0.0" and
                // "3.5".
                if (!(fadeInSeconds == 0 && fadeOutSeconds == 0)) {
                    if (fadeInSeconds == 0) {
                        fadeCommand = FfmpegCommands.fadeOutCommand(tmpPath, "" + Math.max(0, (endMs - startMs) / 1000f - fadeOutSeconds), "" + Math.min(fadeOutSeconds, (endMs - startMs) / 1000f), pendingPath);
                    } else if (fadeOutSeconds == 0) {
                        // The fade-in starts at 0 and lasts fadeInSeconds, passed as a whole
                        // number.
                        fadeCommand = FfmpegCommands.fadeInCommand(tmpPath, 0 + "", "" + fadeInSeconds, pendingPath);
                    } else {
                        fadeCommand = FfmpegCommands.fadeInOutCommand(tmpPath, "" + fadeInSeconds, "" + Math.max(0, (endMs - startMs) / 1000f - fadeOutSeconds), "" + Math.min(fadeOutSeconds, (endMs - startMs) / 1000f), pendingPath);
                    }
                } else {
                    // Both callers reach saveEdit only with at least one fade set, so this empty
                    // command is not built on those paths.
                    fadeCommand = new String[]{};
                }

                RxFFmpegInvoke.getInstance().runCommandRxJava(fadeCommand).subscribe(new RxFFmpegSubscriber() {
                    @Override
                    public void onFinish() {
                        hideLoading();
                        FileUtils.delete(tmpPath);
                        // When playing, the player that setupPlayer created before calling
                        // saveEdit plays the new render from 0. When saving, the working file is
                        // deleted unless it is the original, pendingPath is left as the kept
                        // result, and the activity closes.
                        if (playing) {
                            List<File> files = new ArrayList<>();
                            files.add(new File(pendingPath));
                            audioPlayer.setPlaylist(files);
                            audioPlayer.playRange(0, endMs - startMs);
                        } else if (saved) {
                            if (filePath != originalPath) {
                                FileUtils.delete(filePath);
                            }
                            getActivity().finish();
                            showTip("保存成功");
                        }
                    }

                    @Override
                    public void onProgress(int progress, long remainingTime) {
                    }

                    @Override
                    public void onCancel() {
                    }

                    // pendingPath is cleared so that the next play in fromExistingCut mode calls
                    // saveEdit again. playing and saved are reset so the play button and the save
                    // flow return to idle.
                    @Override
                    public void onError(String message) {
                        hideLoading();
                        playing = false;
                        saved = false;
                        pendingPath = null;
                        updatePlayButton();
                        showToast("操作失败");
                        Log.i("charu", "失败" + message);
                    }
                });

            }

            @Override
            public void onProgress(int progress, long remainingTime) {
            }

            @Override
            public void onCancel() {
            }

            // Stage one failed before pendingPath was reassigned, so only the flags and the play
            // button are reset here.
            @Override
            public void onError(String message) {
                hideLoading();
                playing = false;
                saved = false;
                updatePlayButton();
                showToast("操作失败");
                Log.i("charu", "失败" + message);
            }
        });
    }

    /**
     * Mutes the selection into a new working file through muteRangeCommand, and is reached from
     * the song panel's mute button. The bounds are passed as whole seconds by integer division:
     * 2500 to 7900 becomes "2" and "7".
     */
    public void trimAudio() {
        if(endMs-startMs<1000)
        {
            showToast("选取区域不能小于1秒");
            return;
        }
        showLoading();
        String source = filePath;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.SIMPLIFIED_CHINESE);
        String time = com.blankj.utilcode.util.TimeUtils.getNowString(formatter);
        filePath = FileUtils.getDirName(filePath) + "cut_" + time + "." + FileUtils.getFileExtension(filePath);
        String[] command = FfmpegCommands.muteRangeCommand(source, "" + startMs / 1000, "" + endMs / 1000, filePath);
        RxFFmpegInvoke.getInstance().runCommandRxJava(command).subscribe(new RxFFmpegSubscriber() {

            @Override
            public void onError(String message) {
                filePath = source;
                hideLoading();
                showTip("操作失败");
                Log.i("charu", "失败" + message);
            }

            @Override
            public void onProgress(int progress, long progressTime) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onFinish() {
                // reloadWaveform hides loading when it finishes, while onError hides it directly.
                reloadWaveform();
                if (source != originalPath) {
                    FileUtils.delete(source);
                }
                showTip("操作成功");
            }
        });
    }

    /**
     * Decodes the working file on a new thread, then applies the waveform and duration to the
     * views on the UI thread. Each edit that replaces filePath calls it once its output exists,
     * and the first call comes from initView.
     */
    public void reloadWaveform() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    showLoading();
                    AudioDecoder2 decoder = AudioDecoder2.open(NewCutFragment.this.filePath);
                    NewCutFragment.this.waveformData = decoder.getWaveform();
                    NewCutFragment.this.duration = decoder.getDurationMillis();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.i("WAudioCutAcitivity", e.getMessage());
                }
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing is applied once the fragment has no activity, which can happen
                        // while decoding runs.
                        if (NewCutFragment.this.getActivity() == null) return;
                        waveformView.setWaveform(NewCutFragment.this.waveformData);
                        waveformView.invalidate();
                        rangeSeekBar.setDurtion(NewCutFragment.this.duration);
                        // The start label is set to zero and the end label to the full length on
                        // every load, not to the selection bounds.
                        startTimeView.setText(TimeUtils.formatMinutesSeconds(0L));
                        endTimeView.setText(TimeUtils.formatMinutesSeconds(NewCutFragment.this.duration));
                        playerSeekBar.setMax((int)NewCutFragment.this.duration);
                        noThumbSeekBar.setMaxDurtion(NewCutFragment.this.duration);
                        hideLoading();
                        // Only the first load sets the selection, to the whole file; later loads
                        // keep the bounds the user chose.
                        if (startMs == -1 || endMs == -1) {
                            startMs = 0;
                            endMs = (int) duration;
                        }

                    }
                });
            }
        }).start();
    }

    /**
     * These static accessors let same-package classes such as ConcatSubscriber and
     * ConcatResultSubscriber read and change private state. selectTool toggles a tool exactly as
     * highlightTool does after a click.
     */
    public static void selectTool(NewCutFragment fragment, int tool) {
        fragment.highlightTool(tool);
    }

    public static NoThumbSeekBar getNoThumbSeekBar(NewCutFragment fragment) {
        return fragment.noThumbSeekBar;
    }

    public static MySeekBar getPlayerSeekBar(NewCutFragment fragment) {
        return fragment.playerSeekBar;
    }

    public static TextView getEndTimeView(NewCutFragment fragment) {
        return fragment.endTimeView;
    }

    public static String getOriginalPath(NewCutFragment fragment) {
        return fragment.originalPath;
    }

    public static String getPendingPath(NewCutFragment fragment) {
        return fragment.pendingPath;
    }

    public static int getFadeInSeconds(NewCutFragment fragment) {
        return fragment.fadeInSeconds;
    }

    public static int getFadeOutSeconds(NewCutFragment fragment) {
        return fragment.fadeOutSeconds;
    }

    public static boolean isPlaying(NewCutFragment fragment) {
        return fragment.playing;
    }

    public static AudioPlayer getAudioPlayer(NewCutFragment fragment) {
        return fragment.audioPlayer;
    }

    public static boolean isSaved(NewCutFragment fragment) {
        return fragment.saved;
    }

    public static boolean isFromExistingCut(NewCutFragment fragment) {
        return fragment.fromExistingCut;
    }

    public static int getStartMs(NewCutFragment fragment) {
        return fragment.startMs;
    }

    public static boolean isLoopEnabled(NewCutFragment fragment) {
        return fragment.loopEnabled;
    }

    public static int getEndMs(NewCutFragment fragment) {
        return fragment.endMs;
    }

    public static String getFilePath(NewCutFragment fragment) {
        return fragment.filePath;
    }

    public static int[] getWaveformData(NewCutFragment fragment) {
        return fragment.waveformData;
    }

    public static long getDuration(NewCutFragment fragment) {
        return fragment.duration;
    }

    public static NewSimpleWaveformView getWaveformView(NewCutFragment fragment) {
        return fragment.waveformView;
    }

    public static TwoSeekBar getRangeSeekBar(NewCutFragment fragment) {
        return fragment.rangeSeekBar;
    }

    public static TextView getStartTimeView(NewCutFragment fragment) {
        return fragment.startTimeView;
    }

    /**
     * Each setter returns the value it stored, as an assignment expression does.
     */
    public static int setFadeInSeconds(NewCutFragment fragment, int temp) {
        return fragment.fadeInSeconds = temp;
    }

    public static int setFadeOutSeconds(NewCutFragment fragment, int temp) {
        return fragment.fadeOutSeconds = temp;
    }

    public static boolean setPlaying(NewCutFragment fragment, boolean playing) {
        return fragment.playing = playing;
    }

    public static AudioPlayer setAudioPlayer(NewCutFragment fragment, AudioPlayer audioPlayer) {
        return fragment.audioPlayer = audioPlayer;
    }

    /**
     * Starts or stops playback through setupPlayer, with the same lazy player creation.
     */
    public static void preparePlayer(NewCutFragment fragment, boolean playing, String path) {
        fragment.setupPlayer(playing, path);
    }

    public static int[] setWaveformData(NewCutFragment fragment, int[] waveform) {
        return fragment.waveformData = waveform;
    }

    public static long setDuration(NewCutFragment fragment, long durationMs) {
        return fragment.duration = durationMs;
    }

    public static String setPendingPath(NewCutFragment fragment, String temp) {
        return fragment.pendingPath = temp;
    }

    public static String setFilePath(NewCutFragment fragment, String temp) {
        return fragment.filePath = temp;
    }

    public static int setStartMs(NewCutFragment fragment, int temp) {
        return fragment.startMs = temp;
    }

    public static int setEndMs(NewCutFragment fragment, int temp) {
        return fragment.endMs = temp;
    }
}
