/*
 * Edits one recording in place: it draws its waveform, plays it, lets the user pick a position
 * with two linked seek bars, and runs insert, paste, split, speed-change and pitch-change
 * operations through ffmpeg and SoundTouch. A bottom toolbar of six items, kept in txtViews,
 * selects a mode through switchIcon and getPopImg, which also show or hide the three child control
 * panels and set the isSpeed/isPitch flags used by playback and saving. Each insert or paste
 * writes a new timestamped working file, points musicPath at it and reloads the waveform, while
 * originPath keeps the file that was opened. Saving either finishes directly or runs a tempo or
 * pitch job that replaces musicPath before closing the activity. Working files that were replaced,
 * or that are left unsaved when the screen goes away, are deleted, but the opened file never is.
 */
package com.example.recorder.app.edit.medit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.LogUtils;

import cn.ixtatia.base.ui.base.BaseFragment;

import com.blankj.utilcode.util.BusUtils;
import com.example.recorder.R;
import com.example.recorder.app.LYApplication;
import com.example.recorder.app.folder.detail.FolderDetailActivity;
import com.example.recorder.data.PreferenceLocalDataSource;
import com.example.recorder.tool.SoundTouch;
import com.example.recorder.widget.MySeekBar;
import com.example.recorder.widget.NewSimpleWaveformView;
import com.example.recorder.widget.OneSeekBar;
import com.ywl5320.libenum.MuteEnum;
import com.ywl5320.libenum.SampleRateEnum;
import com.ywl5320.libmusic.WlMusic;

import com.blankj.utilcode.util.UriUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.FileUtils;

import app.audio2.AudioDecoder2;
import app.audio2.FfmpegCommands;
import app.audio2.TimeUtils;
import app.media.player.AudioPlayer;
import app.media.player.PlayerListener;

import com.ywl5320.listener.OnInfoListener;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fragment holding all editing state; every ffmpeg callback reads and writes musicPath, so a new
 * edit should only start after the previous one has reported back.
 */
public class NewMusicEditFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Receives the decoded amplitude array after each load or reload.
     */
    public NewSimpleWaveformView waveformView;
    public ImageView player;
    public TextView startTime;
    /**
     * Playback bar whose max is set to the duration in milliseconds, so its progress is a position
     * in milliseconds.
     */
    public MySeekBar slider;
    /**
     * Marker bar given the same duration; its getNowDurtion value is compared with length by every
     * edit, so it uses the same millisecond unit.
     */
    public OneSeekBar rangeSlider;
    public TextView endTime;
    /**
     * Stays null until the first decode succeeds; a failed decode leaves the previous array in
     * place.
     */
    public int[] wave;
    /**
     * Duration in milliseconds from AudioDecoder2; 0 before loading, which makes every insert,
     * paste and split check reject the position.
     */
    public long length = 0;
    /**
     * Filled in toolbar order, so indexes 0 to 5 here are the values switchIcon and getPopImg
     * receive.
     */
    public List<TextView> txtViews = new ArrayList<>();
    /**
     * Index of the selected toolbar item, or -1 when none is selected; beforeFlag holds the index
     * selected before the latest switchIcon call.
     */
    public int flag = -1;
    public int beforeFlag = -1;
    /**
     * Play state shown by the play button; while true, onClick ignores every toolbar item and both
     * seek bars stay locked.
     */
    public boolean isPlay = false;
    public boolean isloop = false;
    public View xhBtn; // 循环按钮
    public View bcBtn; // 保存按钮
    /**
     * Set when a save starts; onDestroy then posts refresh events instead of deleting the working
     * file.
     */
    public boolean isFinish = false; // 是否完成保存
    public TextView shiftLeftRightView;
    public TextView speedView;
    public TextView pitchView;
    public TextView insertView;
    public TextView splitView;
    public TextView pasteView;
    public WeiTiaoFragment weiTiaoFragment;
    public YinSuFragment speedFragment;
    public YinGaoFragment pitchFragment;
    public FrameLayout kongzhiFrame;
    /**
     * File that playback and the next edit read; each insert, paste and save points it at a new
     * output and sets it back if that job fails.
     */
    public String musicPath;
    /**
     * Last known playback or drag position in milliseconds, shown in startTime after a load.
     */
    public int position = 0; // 播放位置点
    /**
     * The opened file; every delete in this class first checks that its target is not this path.
     */
    public String originPath; // 原始路径
    /**
     * Tempo factor used when isSpeed is set; 1.0 leaves speed unchanged.
     */
    public float speed = 1.0f;
    public boolean isSpeed = false;
    /**
     * Pitch factor used when isPitch is set; getPopImg never leaves isSpeed and isPitch both true.
     */
    public float pitch = 1.0f;
    public boolean isPitch = false;
    /**
     * Player used only below Android M, when a speed or pitch mode is active.
     */
    public WlMusic wlMusic;
    public TextView cycle;
    public static int PICK_AUDIO_REQUEST_CODE = 1;
    /**
     * Created on the first play and set back to null when it reports a stop or the fragment
     * pauses, so the next play builds a new one.
     */
    public AudioPlayer mAudioPlayer;

    /**
     * Stores the path in the arguments, where initView reads it as both musicPath and originPath.
     */
    public static NewMusicEditFragment newInstance(String pageName, String path) {
        NewMusicEditFragment fragment = new NewMusicEditFragment();
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        fragment.setArguments(bundle);
        fragment.setPageName(pageName);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.medit_fragment;
    }

    /**
     * Finds the views, fills txtViews in the order that matches the switchIcon indexes, adds the
     * three control panels hidden, starts the waveform load and links the two seek bars.
     */
    @Override
    public void initView() {
        shiftLeftRightView = rootView.findViewById(R.id.weitiao);
        shiftLeftRightView.setOnClickListener(this);
        speedView = rootView.findViewById(R.id.yinsu);
        speedView.setOnClickListener(this);
        pitchView = rootView.findViewById(R.id.yingao);
        pitchView.setOnClickListener(this);
        insertView = rootView.findViewById(R.id.charu);
        insertView.setOnClickListener(this);
        splitView = rootView.findViewById(R.id.chaifen);
        splitView.setOnClickListener(this);
        pasteView = rootView.findViewById(R.id.zhantie);
        pasteView.setOnClickListener(this);
        txtViews.add(shiftLeftRightView);
        txtViews.add(speedView);
        txtViews.add(pitchView);
        txtViews.add(insertView);
        txtViews.add(splitView);
        txtViews.add(pasteView);
        xhBtn = rootView.findViewById(R.id.xh_btn);
        xhBtn.setOnClickListener(this);
        bcBtn = rootView.findViewById(R.id.bc_btn);
        bcBtn.setOnClickListener(this);
        player = rootView.findViewById(R.id.play);
        player.setOnClickListener(this);
        startTime = rootView.findViewById(R.id.starttime);
        endTime = rootView.findViewById(R.id.endtime);
        kongzhiFrame = rootView.findViewById(R.id.kongzhi);
        slider = rootView.findViewById(R.id.sb_player);
        rangeSlider = rootView.findViewById(R.id.seekbar);
        waveformView = rootView.findViewById(R.id.boxintu);
        // Must run before loadWaveformAsync, which decodes musicPath.
        if (getArguments() != null && getArguments().containsKey("path")) {
            musicPath = getArguments().getString("path");
            originPath = getArguments().getString("path");
        }
        cycle = rootView.findViewById(R.id.xunhuan);

        weiTiaoFragment = WeiTiaoFragment.newInstance();
        speedFragment = YinSuFragment.newInstance();
        pitchFragment = YinGaoFragment.newInstance();
        // The panels are added in one transaction and hidden in a second one, so all three exist
        // but none shows until a toolbar item is selected.
        getChildFragmentManager().beginTransaction().add(R.id.kongzhi, weiTiaoFragment)
                .add(R.id.kongzhi, speedFragment).add(R.id.kongzhi, pitchFragment).commit();
        getChildFragmentManager().beginTransaction().hide(weiTiaoFragment).hide(speedFragment).hide(pitchFragment).commitAllowingStateLoss();
        loadWaveformAsync();
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Any progress change during playback locks both bars; only the player's onStopped
                // unlocks them.
                if (isPlay) {
                    slider.setEnableMove(false);
                    rangeSlider.setEnableMove(false);
                }
                // Only user drags are copied to rangeSlider, and rangeSlider copies back through
                // setProgress, which arrives here with fromUser false, so the two bars do not keep
                // updating each other.
                if (fromUser) {
                    seekBar.setProgress(progress);
                    rangeSlider.setNowDurtions(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The drag's end position becomes the stored position.
                position = seekBar.getProgress();
            }
        });
        rangeSlider.setOnSeekBarChangeListener(new OneSeekBar.OnSeekListener() {
            @Override
            public void onProgressChanged(OneSeekBar seekBar, int progress) {
                // Copies the marker position to the playback bar, e.g. moving the marker to 4200
                // moves slider to 4200.
                slider.setProgress(progress);
            }

            @Override
            public void onStartTracking() {
                if (isPlay) {
                    slider.setEnableMove(false);
                    rangeSlider.setEnableMove(false);
                }
            }

            @Override
            public void onStopTracking() {
                // Takes the position from slider, which the progress callback above has already
                // synced.
                position = slider.getProgress();
            }
        });
    }

    @Override
    public void loadData() {
        weiTiaoControl();
        speedInit();
        pitchInit();
    }

    @Override
    public void refreshData() {

    }

    /**
     * 异步加载波形图
     */
    public void loadWaveformAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    showLoading();
                    AudioDecoder2 file = AudioDecoder2.open(musicPath);
                    wave = file.getWaveform();
                    length = file.getDurationMillis();
                } catch (final IOException e) {
                    e.printStackTrace();
                    Log.i("WAudioCutAcitivity", e.getMessage());
                }

                // 执行UI更新操作
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        // 在UI线程中执行需要更新的UI代码
                        waveformView.setWaveform(wave);
                        waveformView.invalidate();
                        rangeSlider.setDurtion(length);
                        startTime.setText(TimeUtils.formatMinutesSeconds(position));
                        endTime.setText(TimeUtils.formatMinutesSeconds(length));
                        slider.setMax((int) length);
                        hideLoading();
                    }
                });
            }
        }).start();
    }

    /**
     * 重新加载波形图
     */
    public void reloadWaveformAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AudioDecoder2 file = AudioDecoder2.open(musicPath);
                    wave = file.getWaveform();
                    length = file.getDurationMillis();
                } catch (final IOException e) {
                    e.printStackTrace();
                    Log.i("WAudioCutAcitivity", e.getMessage());
                }

                // 执行UI更新操作
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        // 在UI线程中执行需要更新的UI代码
                        waveformView.setWaveform(wave);
                        waveformView.invalidate();
                        rangeSlider.setDurtion(length);
                        startTime.setText(TimeUtils.formatMinutesSeconds(position));
                        endTime.setText(TimeUtils.formatMinutesSeconds(length));
                        slider.setMax((int) length);
                        hideLoading();
                        showMessage("操作成功");
                    }
                });
            }
        }).start();
    }

    /**
     * Plays or stops the single file at path. The listener is attached only when the player is
     * created, and onStopped nulls the player, so every playback after a stop gets a fresh
     * listener. The isPlay parameter shadows the field, which is why the listener writes
     * NewMusicEditFragment.this.isPlay. Speed wins over pitch: with isSpeed set and speed 1.25 the
     * call is playWithSpeed(isloop, 1.25, 1.0).
     */
    private void playAudio(boolean isPlay, String path) {
        Log.i("isPlay", isPlay + path);
        if (mAudioPlayer == null) {
            mAudioPlayer = new AudioPlayer();
            mAudioPlayer.setListener(new PlayerListener() {
                @Override
                public void onPrepared() {

                }

                @Override
                public void onProgress(long progress) {
                    // Progress is passed to updateProgress, which moves the work to the UI thread.
                    updateProgress((int) progress);
                }

                @Override
                public void onPause() {

                }

                @Override
                public void onStopped() {
                    // Unlocks both bars, clears the play state and drops the player so the next
                    // press starts fresh.
                    slider.setEnableMove(true);
                    rangeSlider.setEnableMove(true);
                    NewMusicEditFragment.this.isPlay = false;
                    mAudioPlayer = null;
                    updatePlayPauseIcon();
                }

                @Override
                public void onTrackChanged(int index) {

                }

                @Override
                public void onStarted(int index) {
                    slider.setEnableMove(false);
                    rangeSlider.setEnableMove(false);
                }

                @Override
                public void onError() {

                }

                @Override
                public void onPrevious(int prevPosition) {

                }

                @Override
                public void onIndexChanged(int index) {

                }
            });
        }
        // The playlist is replaced on every call, so a musicPath changed by an edit is what plays
        // next.
        List<File> audios = new ArrayList<>();
        audios.add(new File(path));
        mAudioPlayer.setPlaylist(audios);
        if (isPlay) {
            if (isSpeed) {
                mAudioPlayer.playWithSpeed(isloop, speed, 1.0f);
            } else if (isPitch) {
                mAudioPlayer.playWithSpeed(isloop, 1.0f, pitch);
            } else {
                mAudioPlayer.playWithSpeed(isloop, 1.0f, 1.0f);
            }
        } else {
            mAudioPlayer.stop();
        }
    }

    /**
     * Routes toolbar, loop, save and play presses. During playback only play, loop and save get
     * through. Any toolbar item other than the speed and pitch items clears isSpeed and isPitch
     * first, so modes do not carry over to other tools.
     */
    @Override
    public void onClick(View view) {
        // 判断当前播放状态
        if (isPlay && view.getId() != R.id.play && view.getId() != R.id.xh_btn && view.getId() != R.id.bc_btn) {
            return;
        }
        // 判断是否处于模式当中
        if (view.getId() != R.id.yinsu && view.getId() != R.id.yingao && view.getId() != R.id.play && view.getId() != R.id.xh_btn && view.getId() != R.id.bc_btn) {
            isSpeed = false;
            isPitch = false;
        }
        switch (view.getId()) {
            case R.id.weitiao:
                switchIcon(0);
                break;
            case R.id.yinsu:
                switchIcon(1);
                break;
            case R.id.yingao:
                switchIcon(2);
                break;
            // Selects the insert item and asks the system for an audio file; onActivityResult
            // handles the answer and deselects the item again.
            case R.id.charu:
                switchIcon(3);
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("audio/*");
                startActivityForResult(intent, PICK_AUDIO_REQUEST_CODE);
                break;
            case R.id.chaifen:
                switchIcon(4);
                splitAudio();
                break;
            // The loading indicator goes up before the paste work, and pasteClipboard hides it on
            // each of its exits.
            case R.id.zhantie:
                switchIcon(5);
                showLoading();
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pasteClipboard();
                    }
                });
                break;
            // Only flips the loop flag and its colour; it reaches the players at the next play.
            case R.id.xh_btn:
                isloop = !isloop;
                if (isloop) {
                    cycle.setTextColor(Color.parseColor("#ff067afe"));
                } else {
                    cycle.setTextColor(Color.parseColor("#ffbdbdbd"));
                }
                break;
            // Speed mode saves through ffmpeg tempo and pitch mode through SoundTouch; with no
            // mode the current musicPath is kept as it is and the screen closes. In both modes
            // isFinish is set as soon as the job starts.
            case R.id.bc_btn:
                if (isSpeed) {
                    //  不能是变调
                    if (wlMusic != null) {
                        wlMusic.stop();
                        wlMusic = null;
                    }
                    isPlay = false;
                    updatePlayPauseIcon();
                    // 变速保存
                    applyTempo(speed);
                    isFinish = true;
                } else if (isPitch) {
                    // 不能是变速变调保存
                    if (wlMusic != null) {
                        wlMusic.stop();
                        wlMusic = null;
                    }
                    isPlay = false;
                    updatePlayPauseIcon();
                    // 只能变调保存
                    saveAsWav();
                    isFinish = true;
                } else {
                    // 保存直接关闭界面
                    isFinish = true;
                    getActivity().finish();
                    showMessage("保存成功");
                }
                break;
            // In speed or pitch mode playMusic picks the player by Android version; otherwise
            // AudioPlayer is used directly.
            case R.id.play:
                if (isPitch || isSpeed) {
                    isPlay = !isPlay;
                    updatePlayPauseIcon();
                    playMusic(isloop, isPlay, isSpeed);
                } else {
                    isPlay = !isPlay;
                    updatePlayPauseIcon();
                    playAudio(isPlay, musicPath);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Shows the playplay drawable while playing and playpause otherwise.
     */
    public void updatePlayPauseIcon() {
        if (isPlay) {
            player.setImageResource(R.drawable.playplay);
        } else {
            player.setImageResource(R.drawable.playpause);
        }
    }

    // 在Activity或Fragment中处理选择的音频文件的回调方法
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PICK_AUDIO_REQUEST_CODE) {
                Uri selectedAudioUri = data.getData();
                String path = UriUtils.uri2File(selectedAudioUri).getPath();
                Log.i("charu", "需要插入的文件路径：" + path);
                showLoading();
                // The insert checks run on the UI thread, and insertAudio hides the loading indicator
                // on every exit path.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        insertAudio(path);
                    }
                });
                switchIcon(3);
            }
        } else {
            switchIcon(3);
        }
    }

    // 切换底部工具的选中状态，再次点击同一项时取消选中
    private void switchIcon(int position) {
        beforeFlag = flag;
        flag = position;

        // Matching indexes mean the same item was pressed twice; -1 twice means nothing was
        // selected, so there is nothing to redraw.
        if (flag == beforeFlag) {
            // 未改变状态
            if (flag == -1) return;
            txtViews.get(flag).setCompoundDrawables(null, getPopImg(flag, false), null, null);
            beforeFlag = -1;
            flag = -1;
        } else {
            // 改变了状态
            if (beforeFlag != -1)
                txtViews.get(beforeFlag).setCompoundDrawables(null, getPopImg(beforeFlag, false), null, null);
            if (flag != -1)
                txtViews.get(flag).setCompoundDrawables(null, getPopImg(flag, true), null, null);
        }

    }

    /**
     * After a save, tells the recording and folder lists to refresh. Without one, the working file
     * is removed, as the existing comment says.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isFinish) {
            /**
             *
             * 刷新全部录音页面
             */
            BusUtils.post("allrecoder_fragment_refresh");
            BusUtils.post("folder_fragment_refresh");
            BusUtils.post("folder_recorder_change");
        } else {
            // Without a completed save, a working file left by an edit is deleted. This only
            // happens once musicPath has moved away from the opened file.
            if (musicPath != null && !musicPath.equals(originPath))
                FileUtils.delete(musicPath);
        }
    }

    /**
     * An ffmpeg run can end after the screen is left (its loading dialog can be cancelled with
     * back). Its callback then skips the screen work and deletes the working file it leaves, as
     * onDestroy does without a save.
     */
    boolean isGone() {
        if (getActivity() != null) return false;
        if (!isFinish && musicPath != null && !musicPath.equals(originPath)) FileUtils.delete(musicPath);
        return true;
    }

    /**
     * Stops and drops both players when the screen leaves the foreground, so a later play creates
     * new ones.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mAudioPlayer != null) {
            mAudioPlayer.stop();
            mAudioPlayer = null;
        }
        if (wlMusic != null) {
            wlMusic.stop();
            wlMusic = null;
        }
    }

    // 根据标志获取对应的弹出图片
    private Drawable getPopImg(int flag, boolean selected) {
        int id = -1;
        Drawable pop = null;
        if (flag == 0) {
            if (!selected) {// 取消
                getChildFragmentManager().beginTransaction().hide(weiTiaoFragment).hide(speedFragment).hide(pitchFragment).commitAllowingStateLoss();
                id = R.drawable.no_weitiao;
                pop = getActivity().getResources().getDrawable(id);
            } else {
                getChildFragmentManager().beginTransaction().show(weiTiaoFragment).hide(speedFragment).hide(pitchFragment).commitAllowingStateLoss();
                id = R.drawable.select_weitiao;
                pop = getActivity().getResources().getDrawable(id);
            }
        } else if (flag == 1) {
            if (!selected) {// 取消
                getChildFragmentManager().beginTransaction().hide(weiTiaoFragment).hide(speedFragment).hide(pitchFragment).commitAllowingStateLoss();
                id = R.drawable.no_yinsu;
                pop = getActivity().getResources().getDrawable(id);
                isSpeed = false;
                isPitch = false;
            } else {
                getChildFragmentManager().beginTransaction().hide(weiTiaoFragment).show(speedFragment).hide(pitchFragment).commitAllowingStateLoss();
                id = R.drawable.select_yinsu;
                pop = getActivity().getResources().getDrawable(id);
                isSpeed = true;
                isPitch = false;
            }
        } else if (flag == 2) {
            if (!selected) {// 取消
                getChildFragmentManager().beginTransaction().hide(weiTiaoFragment).hide(speedFragment).hide(pitchFragment).commitAllowingStateLoss();
                id = R.drawable.no_yingao;
                pop = getActivity().getResources().getDrawable(id);
                isPitch = false;
                isSpeed = false;
            } else {
                getChildFragmentManager().beginTransaction().hide(weiTiaoFragment).hide(speedFragment).show(pitchFragment).commitAllowingStateLoss();
                id = R.drawable.select_yingao;
                pop = getActivity().getResources().getDrawable(id);
                isPitch = true;
                isSpeed = false;
            }
        } else if (flag == 3) {
            getChildFragmentManager().beginTransaction().hide(weiTiaoFragment).hide(speedFragment).hide(pitchFragment).commitAllowingStateLoss();
            if (!selected) {
                id = R.drawable.no_charu;
                pop = getActivity().getResources().getDrawable(id);
            } else {
                id = R.drawable.select_charu;
                pop = getActivity().getResources().getDrawable(id);
            }
        } else if (flag == 4) {
            getChildFragmentManager().beginTransaction().hide(weiTiaoFragment).hide(speedFragment).hide(pitchFragment).commitAllowingStateLoss();
            if (!selected) {
                id = R.drawable.no_chaifen;
                pop = getActivity().getResources().getDrawable(id);
            } else {
                id = R.drawable.select_chaifen;
                pop = getActivity().getResources().getDrawable(id);
            }
        } else if (flag == 5) {
            getChildFragmentManager().beginTransaction().hide(weiTiaoFragment).hide(speedFragment).hide(pitchFragment).commitAllowingStateLoss();
            if (!selected) {
                id = R.drawable.no_zhantie;
                pop = getActivity().getResources().getDrawable(id);
            } else {
                id = R.drawable.select_zhantie;
                pop = getActivity().getResources().getDrawable(id);
            }
        }

        // setCompoundDrawables draws a drawable using its bounds, so the bounds are set to the
        // drawable's minimum size before it is returned.
        pop.setBounds(0, 0, pop.getMinimumWidth(), pop.getMinimumHeight());
        return pop;
    }

    /**
     * Can be called from player threads, so the update is posted to the UI thread, where both
     * bars, the stored position and the start label are set together.
     */
    public void updateProgress(int progress) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 在主线程中执行需要更新UI的操作
                rangeSlider.setNowDurtions(progress);
                slider.setProgress(progress);
                position = progress;
                startTime.setText(TimeUtils.formatMinutesSeconds(progress));
            }
        });
    }

    /**
     * 插入音频
     *
     * @param audioPath
     */
    public void insertAudio(String audioPath) {
        if (rangeSlider.getNowDurtion() <= 0 || rangeSlider.getNowDurtion() >= length) {
            showToast("插入位置必须在音频中间");
            hideLoading();
            return;
        }

        if (length < 2000) {
            showToast("插入位置不能是音频的起点或终点");
            hideLoading();
            return;
        }

        //起点
        if (rangeSlider.getNowDurtion() < 1000) {
            showToast("插入位置不能是音频的起点或终点");
            hideLoading();
            return;
        }

        //终点
        if (rangeSlider.getNowDurtion() > length - 1000) {
            showToast("插入位置不能是音频的起点或终点");
            hideLoading();
            return;
        }
        // Local copy of the file being cut; it shadows the field, and the delete check below
        // compares it with the opened file.
        String originPath = musicPath;
        Log.i("charu", "被插入的初始文件：" + originPath);
        //生成新的文件名
        String timeStamp = com.blankj.utilcode.util.TimeUtils.getNowString(new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.SIMPLIFIED_CHINESE));
        // The new working file sits in the same folder and keeps the extension. The timestamp has
        // one-second resolution.
        musicPath = FileUtils.getDirName(musicPath) + "剪辑_" + timeStamp + "." + FileUtils.getFileExtension(musicPath);
        Log.i("charu", "插入后的新文件：" + musicPath);
        // Multiplying by 1000L makes the product a long before it goes to formatTime; a marker at
        // 2500 gives 2500000.
        long time = rangeSlider.getNowDurtion() * 1000L;
        Log.i("charu", time + "时长");
        String formatTime = FfmpegCommands.formatTime(time, false);
        Log.i("charu", formatTime + "时长");
        //生成新的文件名
        String formatCutPartOne = FileUtils.getDirName(musicPath) + "cut_one_" + timeStamp + "." + FileUtils.getFileExtension(originPath);
        String formatCutPartTwo = FileUtils.getDirName(musicPath) + "cut_two_" + timeStamp + "." + FileUtils.getFileExtension(originPath);

        Log.i("charu", formatCutPartOne);
        Log.i("charu", formatCutPartTwo);
        String[] commandTrim = FfmpegCommands.trimCommand(originPath, formatCutPartOne, formatCutPartTwo, formatTime);

        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(commandTrim)
                .subscribe(new RxFFmpegSubscriber() {
                    @Override
                    public void onFinish() {
                        Log.i("charu", "插入拆分成功");
                        /**
                         * 再加入
                         */
                        List<String> inputFiles = new ArrayList<>();
                        inputFiles.add(formatCutPartOne);
                        inputFiles.add(audioPath);
                        inputFiles.add(formatCutPartTwo);
                        // Joins piece one, the inserted file and piece two, in that order, into
                        // musicPath.
                        String[] concatCommand = FfmpegCommands.concatFilesCommand(inputFiles, musicPath);
                        RxFFmpegInvoke.getInstance()
                                .runCommandRxJava(concatCommand)
                                .subscribe(new RxFFmpegSubscriber() {
                                    @Override
                                    public void onFinish() {
                                        // The previous working file is deleted only when it
                                        // is not the opened file. The two pieces are deleted every
                                        // time.
                                        if (!originPath.equals(NewMusicEditFragment.this.originPath))
                                            FileUtils.delete(originPath);
                                        FileUtils.delete(formatCutPartOne);
                                        FileUtils.delete(formatCutPartTwo);
                                        // The reload hides the loading indicator and redraws the
                                        // waveform for the new musicPath.
                                        reloadWaveformAsync();
                                        Log.i("charu", "插入成功");
                                    }

                                    @Override
                                    public void onProgress(int progress, long progressTime) {

                                    }

                                    @Override
                                    public void onCancel() {

                                    }

                                    @Override
                                    public void onError(String message) {
                                        hideLoading();
                                        // Points musicPath back at the file that was being cut, so
                                        // the next edit and playback use the last good file.
                                        musicPath = originPath;
                                        FileUtils.delete(formatCutPartOne);
                                        FileUtils.delete(formatCutPartTwo);
                                    }
                                });
                    }

                    @Override
                    public void onProgress(int progress, long progressTime) {

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(String message) {
                        hideLoading();
                        // The trim failed, so musicPath goes back to the file being edited.
                        musicPath = originPath;
                    }
                });
    }

    /**
     * 拆分
     */
    public void splitAudio() {
        if (rangeSlider.getNowDurtion() <= 0 || rangeSlider.getNowDurtion() >= length) {
            showToast("拆分位置必须在音频中间");
            // Each rejection calls switchIcon(4), which deselects the split item the click just
            // selected.
            switchIcon(4);
            return;
        }
        //插入位置不能是音频的起点或终点（起点或终点前后拆分时长小于1秒）
        if (length <= 1000) {
            showToast("拆分位置不能是音频的起点或终点");
            switchIcon(4);
            return;
        }
        showLoading();
        String originPath = musicPath;
        long time = rangeSlider.getNowDurtion();
        //起点
        if (time <= 1000) time = 1000;
        //终点
        if (time >= length - 1000) time = length - 1000;
        // Positions up to 2000 ms in snap to 1000 or 2000, rounding at 1500.
        if (time > 1000 && time <= 2000) {
            if (time < 1500) time = 1000;
            else time = 2000;
        }
        // The same snapping near the end: positions between length-2000 and length-1000 go to one
        // of those two values, rounding at length-1500.
        if (time < length - 1000 && time >= length - 2000) {
            if (time < length - 1500)
                time = length - 2000;
            else time = length - 1000;
        }

        // Milliseconds times 1000, the same scaling the insert path uses.
        String formatTime = FfmpegCommands.formatTime(time * 1000, false);
        com.blankj.utilcode.util.TimeUtils.getNowString(new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.SIMPLIFIED_CHINESE));
        // Both halves use fixed names in a folder keyed by the recording's base name, so splitting
        // the same recording again writes to the same two paths.
        String outputCutPartOne = app.audio2.FileUtils.getSplitFolderDir(LYApplication.getInstance(), FileUtils.getFileNameNoExtension(originPath)) + "AudioCutPartOne." + FileUtils.getFileExtension(originPath);
        String outputCutPartTwo = app.audio2.FileUtils.getSplitFolderDir(LYApplication.getInstance(), FileUtils.getFileNameNoExtension(originPath)) + "AudioCutPartTwo." + FileUtils.getFileExtension(originPath);

        String[] commandTrim = FfmpegCommands.trimCommand(originPath, outputCutPartOne, outputCutPartTwo, formatTime);

        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(commandTrim)
                .subscribe(new RxFFmpegSubscriber() {
                    @Override
                    public void onFinish() {
                        Log.i("charu", "成功");
                        // After the job, nothing on screen is touched if the fragment is gone.
                        if (isGone()) return;
                        showMessage("拆分成功");
                        hideLoading();
                        switchIcon(4);
                        // Folder lists refresh so the new split folder shows up.
                        BusUtils.post("folder_fragment_refresh");
                        String dirName;
                        String dirPath;
                        // The folder opened afterwards is built from the external storage path
                        // when that is non-empty, otherwise from the app's external cache dir. If
                        // that cannot be resolved, nothing is opened.
                        if (!TextUtils.isEmpty(PathUtils.getExternalStoragePath())) {
                            dirName = "com.example.soundnotes/Folder";
                            dirPath = PathUtils.getExternalStoragePath() + "/" + dirName + "/拆分_" + FileUtils.getFileNameNoExtension(originPath);
                        } else {
                            try {
                                dirPath = getContext().getExternalCacheDir().getCanonicalPath() + "/Folder/拆分_" + FileUtils.getFileNameNoExtension(originPath);
                            } catch (IOException e) {
                                e.printStackTrace();
                                dirPath = null;
                            }
                        }
                        if (!TextUtils.isEmpty(dirPath))
                            FolderDetailActivity.start(getContext(), dirPath);
                    }

                    @Override
                    public void onProgress(int progress, long progressTime) {

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(String message) {
                        // The loading indicator is hidden before the gone check, so it is cleared
                        // in either case.
                        hideLoading();
                        if (isGone()) return;
                        switchIcon(4);
                        Log.i("charu", "失败" + message);
                    }
                });
    }

    /**
     * Connects the fine-tune panel's two buttons, which move the marker by 100 ms. A move that
     * would leave the range 0 to length is ignored, and so is any press during playback. Example:
     * at 50 the minus button does nothing, since 50 - 100 is below 0.
     */
    private void weiTiaoControl() {
        if (weiTiaoFragment != null) {
            weiTiaoFragment.setStartRemoveClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isPlay) return;
                    if (rangeSlider.getNowDurtion() - 100 >= 0) {
                        rangeSlider.setNowDurtions(rangeSlider.getNowDurtion() - 100);
                    }
                }
            });
            weiTiaoFragment.setStartAddClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isPlay) return;
                    if (rangeSlider.getNowDurtion() + 100 <= length) {
                        rangeSlider.setNowDurtions(rangeSlider.getNowDurtion() + 100);
                    }
                }
            });
        }
    }

    /**
     * Plays in speed or pitch mode. On Android M and later it uses playAudio, which reads the mode
     * flags itself. Earlier versions use the WlMusic singleton, set up for either speed or pitch,
     * never both. The loop, isPlay and isSpeed parameters shadow the fields.
     */
    private void playMusic(boolean loop, boolean isPlay, boolean isSpeed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            playAudio(isPlay, musicPath);
        } else {
            wlMusic = WlMusic.getInstance();
            wlMusic.setSource(musicPath);
            wlMusic.setCallBackPcmData(true);
            //设置是否显示分贝值
            wlMusic.setShowPCMDB(true);
            //是否循环播放
            wlMusic.setPlayCircle(loop);
            //设置音量大小
            wlMusic.setVolume(65);
            if (isSpeed) {
                wlMusic.setPlaySpeed(speed);
                wlMusic.setPlayPitch(1.0f);
            } else {
                wlMusic.setPlaySpeed(1.0f);
                wlMusic.setPlayPitch(pitch);
            }
            //设置左右声道
            wlMusic.setMute(MuteEnum.MUTE_CENTER);
            //设置音频压缩采样率
            wlMusic.setConvertSampleRate(SampleRateEnum.RATE_44100);
            // A stop request still configures the player first, then stops it and drops the
            // reference.
            if (!isPlay) {
                wlMusic.stop();
                wlMusic = null;
                return;
            }
            wlMusic.prePared();
            wlMusic.setOnPreparedListener(new com.ywl5320.listener.OnPreparedListener() {
                @Override
                public void onPrepared() {
                    // Playback starts only once WlMusic reports that it is prepared.
                    wlMusic.start();
                }
            });
            wlMusic.setOnCompleteListener(new com.ywl5320.listener.OnCompleteListener() {
                @Override
                public void onComplete() {
                    // 在主线程中执行UI更新操作
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 在主线程中执行需要更新UI的操作
                            NewMusicEditFragment.this.isPlay = false;
                            updatePlayPauseIcon();
                            wlMusic.stop();
                            wlMusic = null;
                        }
                    });

                }
            });
            wlMusic.setOnInfoListener(new OnInfoListener() {
                @Override
                public void onInfo(com.ywl5320.bean.TimeBean time) {
                    // WlMusic reports whole seconds, so progress moves in 1000 ms steps; 12
                    // seconds becomes 12000.
                    updateProgress(time.getCurrSecs() * 1000);
                    Log.i("TimeFragment", "时间：" + time.getCurrSecs() * 1000);
                }
            });
        }
    }

    /**
     * 保存
     */
    public void saveAsWav() {
        showLoading();
        String originPath = musicPath;
        String timeStamp = com.blankj.utilcode.util.TimeUtils.getNowString(new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.SIMPLIFIED_CHINESE));
        String newPath = FileUtils.getDirName(musicPath) + "剪辑_" + timeStamp + ".wav";
        musicPath = newPath;
        // The check looks only at the file extension, so a file ending in wav skips conversion.
        if (FileUtils.getFileExtension(originPath).equals("wav")) {
            processPitch(originPath, newPath, false);
        } else {
            String wavPath = FileUtils.getDirName(originPath) + FileUtils.getFileNameNoExtension(originPath) + "_" + timeStamp + ".wav";
            Log.i("StartRecorderActivity", wavPath);
            String[] command = FfmpegCommands.convertCommand(originPath, wavPath);
            RxFFmpegInvoke.getInstance()
                    .runCommandRxJava(command)
                    .subscribe(new RxFFmpegSubscriber() {

                        @Override
                        public void onFinish() {
                            // After conversion, a previous working file is deleted, but the
                            // opened file never is.
                            if (!originPath.equals(NewMusicEditFragment.this.originPath))
                                FileUtils.delete(originPath);
                            // Passing true marks the converted WAV as an intermediate, so
                            // processPitch deletes it when done.
                            processPitch(wavPath, newPath, true);
                        }

                        @Override
                        public void onProgress(int progress, long progressTime) {
                            Log.i("MainActivity", String.valueOf(progress));
                        }

                        @Override
                        public void onCancel() {
                            showToast("已取消");
                        }

                        @Override
                        public void onError(String message) {
                            // Conversion failed: musicPath returns to the source, and the toast
                            // shows only while the screen is still there.
                            hideLoading();
                            musicPath = originPath;
                            if (isGone()) return;
                            showToast("失败");
                        }
                    });
        }
    }

    /**
     * 音调音效处理
     *
     * @param in
     * @param out
     * @param isDelete 是否删除源文件
     */
    public void processPitch(String in, String out, boolean isDelete) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SoundTouch soundTouch = new SoundTouch();
                // The pitch is read when the thread runs, so later changes in the panel do not
                // affect a job that is already running.
                soundTouch.setPitch(pitch);
                Log.i("SoundTouch", "process file " + out);
                int res = soundTouch.processFile(in, out);
                if (res != 0) {
                    Log.i("MusicPitchSave", SoundTouch.getErrorString());
                    FileUtils.delete(out);
                    musicPath = in;
                    hideLoading();
                    showErrorToast("失败");
                    return;
                }
                // 在UI线程中执行需要更新UI的操作
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 在UI线程中执行需要更新UI的操作
                        hideLoading();
                        // A source that was used directly is deleted only when it is not the
                        // opened file. A converted intermediate always is.
                        if (!isDelete) {
                            if (!in.equals(originPath))
                                FileUtils.delete(in);
                        } else {
                            FileUtils.delete(in);
                        }
                        LogUtils.d("保存成功");
                        BusUtils.post("allrecoder_fragment_refresh");
                        BusUtils.post("folder_fragment_refresh");
                        if (getActivity() == null) return;
                        getActivity().finish();
                    }
                });

            }
        }).start();
    }

    /**
     * Saves a tempo-changed copy. Playback stops first, musicPath moves to a new timestamped file
     * with the same extension, and ffmpeg applies tempo. On success the replaced working file is
     * deleted, the lists refresh and the activity closes; on failure musicPath is restored.
     * Example: speed 1.25 saves a copy played at 1.25 times the original speed.
     */
    public void applyTempo(double tempo) {
        if (mAudioPlayer != null) mAudioPlayer.stop();
        showLoading();
        String originPath = musicPath;
        String timeStamp = com.blankj.utilcode.util.TimeUtils.getNowString(new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.SIMPLIFIED_CHINESE));
        musicPath = FileUtils.getDirName(musicPath) + "剪辑_" + timeStamp + "." + FileUtils.getFileExtension(musicPath);

        String[] command = FfmpegCommands.tempoCommand(originPath, musicPath, tempo);
        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(command)
                .subscribe(new RxFFmpegSubscriber() {

                    @Override
                    public void onFinish() {
                        hideLoading();
                        // Only a working file from an earlier edit is deleted. The opened
                        // file is kept.
                        if (!originPath.equals(NewMusicEditFragment.this.originPath))
                            FileUtils.delete(originPath);
                        LogUtils.d("成功");
                        if (isGone()) return;
                        showMessage("保存成功");
                        BusUtils.post("allrecoder_fragment_refresh");
                        BusUtils.post("folder_fragment_refresh");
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
                        hideLoading();
                        musicPath = originPath;
                        LogUtils.d("失败");
                    }
                });
    }

    /**
     * 变速
     */
    private void speedInit() {
        if (speedFragment != null) {
            speedFragment.setTempoListener(new YinSuFragment.TempoListener() {
                @Override
                public void onSpeedChanged(float speed) {
                    // The parameter has the same name as the field, so the field is qualified
                    // here; the preset methods have no such parameter and assign the field
                    // directly.
                    NewMusicEditFragment.this.speed = speed;
                    Log.i("yinsu", speed + "");
                }

                @Override
                public void onFirstOption() {
                    speed = 0.75f;
                }

                @Override
                public void onSecondOption() {
                    speed = 0.85f;
                }

                @Override
                public void onThirdOption() {
                    speed = 1.0f;
                }

                @Override
                public void onFourthOption() {
                    speed = 1.25f;
                }

                @Override
                public void onFifthOption() {
                    speed = 1.5f;
                }

            });
        }
    }

    /**
     * Links the pitch panel to the pitch field; the preset hooks set 0.75, 1.0, 1.25 and 1.5, and
     * onPitchChanged takes any value.
     */
    private void pitchInit() {
        if (pitchFragment != null) {
            pitchFragment.setPitchListener(new YinGaoFragment.PitchListener() {
                @Override
                public void onPitchChanged(float pitch) {
                    NewMusicEditFragment.this.pitch = pitch;
                }

                @Override
                public void onFirstOption() {
                    pitch = 0.75f;
                }

                @Override
                public void onSecondOption() {
                    pitch = 1.0f;
                }

                @Override
                public void onThirdOption() {
                    pitch = 1.25f;
                }

                @Override
                public void onFifthOption() {
                    pitch = 1.5f;
                }

            });
        }
    }

    /**
     * 粘贴板
     */
    public void pasteClipboard() {
        if (TextUtils.isEmpty(PreferenceLocalDataSource.INSTANCE.getKeySharePlate())) {
            showToast("剪切板中没有内容");
            switchIcon(5);
            hideLoading();
            return;
        }
        if (rangeSlider.getNowDurtion() <= 0 || rangeSlider.getNowDurtion() >= length) {
            showToast("插入位置必须在音频中间");
            switchIcon(5);
            hideLoading();
            return;
        }

        if (length < 2000) {
            showToast("插入位置不能是音频的起点或终点");
            switchIcon(5);
            hideLoading();
            return;
        }

        //起点
        if (rangeSlider.getNowDurtion() < 1000) {
            showToast("插入位置不能是音频的起点或终点");
            switchIcon(5);
            hideLoading();
            return;
        }

        //终点
        if (rangeSlider.getNowDurtion() > length - 1000) {
            showToast("插入位置不能是音频的起点或终点");
            switchIcon(5);
            hideLoading();
            return;
        }
        String originPath = musicPath;
        long time = rangeSlider.getNowDurtion() * 1000L;
        //生成新的文件名
        String timeStamp = com.blankj.utilcode.util.TimeUtils.getNowString(new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.SIMPLIFIED_CHINESE));
        musicPath = FileUtils.getDirName(musicPath) + "剪辑_" + timeStamp + "." + FileUtils.getFileExtension(musicPath);
        String formatTime = FfmpegCommands.formatTime(time, false);
        //生成新的文件名
        String formatCutPartOne = FileUtils.getDirName(musicPath) + "cut_one_" + timeStamp + "." + FileUtils.getFileExtension(originPath);
        String formatCutPartTwo = FileUtils.getDirName(musicPath) + "cut_two_" + timeStamp + "." + FileUtils.getFileExtension(originPath);

        // Read again here as the middle part of the join; it is the path that the emptiness check
        // above has just accepted.
        String cutPath = PreferenceLocalDataSource.INSTANCE.getKeySharePlate();
        String[] commandTrim = FfmpegCommands.trimCommand(originPath, formatCutPartOne, formatCutPartTwo, formatTime);

        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(commandTrim)
                .subscribe(new RxFFmpegSubscriber() {
                    @Override
                    public void onFinish() {
                        /**
                         * 再加入
                         */
                        List<String> inputFiles = new ArrayList<>();
                        inputFiles.add(formatCutPartOne);
                        inputFiles.add(cutPath);
                        inputFiles.add(formatCutPartTwo);
                        String[] concatCommand = FfmpegCommands.concatFilesCommand(inputFiles, musicPath);
                        RxFFmpegInvoke.getInstance()
                                .runCommandRxJava(concatCommand)
                                .subscribe(new RxFFmpegSubscriber() {
                                    @Override
                                    public void onFinish() {
                                        if (!originPath.equals(NewMusicEditFragment.this.originPath))
                                            FileUtils.delete(originPath);
                                        FileUtils.delete(formatCutPartOne);
                                        FileUtils.delete(formatCutPartTwo);
                                        // The reload runs before the gone check; the waveform post
                                        // itself returns early when there is no activity.
                                        reloadWaveformAsync();
                                        if (isGone()) return;
                                        switchIcon(5);
                                        Log.i("charu", "粘贴成功" + musicPath);
                                    }

                                    @Override
                                    public void onProgress(int progress, long progressTime) {

                                    }

                                    @Override
                                    public void onCancel() {

                                    }

                                    @Override
                                    public void onError(String message) {
                                        hideLoading();
                                        musicPath = originPath;
                                        FileUtils.delete(formatCutPartOne);
                                        FileUtils.delete(formatCutPartTwo);
                                        if (isGone()) return;
                                        showMessage("粘贴失败");
                                        switchIcon(5);
                                    }
                                });
                    }

                    @Override
                    public void onProgress(int progress, long progressTime) {

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(String message) {
                        // When the trim fails after the screen is gone, the callback returns right
                        // away; otherwise the paste item is deselected, loading hidden and
                        // musicPath restored.
                        if (isGone()) return;
                        switchIcon(5);
                        hideLoading();
                        musicPath = originPath;
                    }
                });
    }
}
