/*
 * Runs an audio editing screen around one working file, filePath, with originalPath as the file it
 * was opened on. Loading decodes filePath for the waveform and durationMs, which the cursor bar
 * and every cursor edit depend on. Insert, paste and the speed and pitch saves write a new
 * edit_<time> file and point filePath at it before ffmpeg or SoundTouch runs. Their callbacks then
 * delete the replaced file unless it is originalPath, or restore filePath on failure. Tool
 * selection in updateToolSelection and getToolDrawable also shows the matching panel and sets
 * speedMode or pitchMode, which decide what play and save do.
 */
package com.example.recorder.app.edit.medit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import com.example.recorder.widget.MySeekBar;
import com.example.recorder.widget.NewSimpleWaveformView;
import com.example.recorder.widget.OneSeekBar;
import com.ywl5320.libmusic.WlMusic;

import com.blankj.utilcode.util.UriUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.FileUtils;
import app.media.player.AudioPlayer;
import app.media.player.PlayerListener;
import app.audio2.TimeUtils;
import app.audio2.FfmpegCommands;
import app.audio2.AudioDecoder2;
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
 * 编辑音频文件界面
 */
public class MusicEditFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bar that follows playback. Its max becomes durationMs in ms once the waveform loads, and a
     * user drag on it moves cutSeekBar to the same value.
     */
    public MySeekBar playerSeekBar;
    /**
     * The cursor bar: getNowDurtion() is the position in ms that split, insert, paste and the
     * weitiao nudges read and change.
     */
    public OneSeekBar cutSeekBar;

    public NewSimpleWaveformView waveformView;
    public View loopButton;
    /**
     * Stays 0 until a waveform decode succeeds. With 0, the cursor checks in cutAudio,
     * insertAudioFile and pasteClipboardAudio cannot pass, since no position is both above 0 and
     * below 0.
     */
    public long durationMs = 0;
    /**
     * Null until the first decode. A failed decode leaves the previous array in place, and that
     * array is drawn again.
     */
    public int[] waveformData;
    public TextView startTimeText, endTimeText;
    public TextView loopText;
    public WlMusic pitchPlayer;
    public ImageView playButton;
    public FrameLayout controlContainer;
    public View saveButton;
    /**
     * Request code that onActivityResult matches for the audio picker started by the charu button.
     */
    public static int REQUEST_PICK_AUDIO = 1;

    public WeiTiaoFragment weitiaoFragment;
    public YinSuFragment yinsuFragment;
    public YinGaoFragment yingaoFragment;

    public TextView weitiaoButton;
    public TextView yinsuButton;
    public TextView yingaoButton;
    public TextView insertButton;
    public TextView splitButton;
    public TextView pasteButton;

    public String filePath;
    /**
     * The path the screen was opened with. Intermediate files are deleted only when they are
     * not this path.
     */
    public String originalPath;
    /**
     * Filled in initView in the order weitiao, yinsu, yingao, charu, chaifen, zhantie, so a list
     * index is the tool index 0 to 5 that updateToolSelection and getToolDrawable use.
     */
    public List<TextView> toolButtons = new ArrayList<>();
    /**
     * -1 means no tool is highlighted. previousIndex only carries the old value inside
     * updateToolSelection.
     */
    public int selectedIndex = -1;
    public int previousIndex = -1;
    /**
     * Set by a normal-mode play and cleared by the stop branch of togglePreview, by onStopped, by
     * onPause or by releasePreviewPlayer.
     */
    public AudioPlayer previewPlayer;

    /**
     * Tracks the play icon. While true, onClick ignores every button except play, loop and save.
     */
    public boolean isPlaying = false;
    public boolean loopEnabled = false;
    /**
     * When true, onDestroy posts the refresh events and keeps filePath. When false, a working file
     * that is not originalPath is deleted.
     */
    public boolean needsRefresh = false;

    /**
     * Last playback position in ms, shown in startTimeText. seekToPosition updates it, and a
     * waveform reload shows it again.
     */
    public int progressMs = 0;
    /**
     * Speed factor, where 1 means unchanged. The yinsu panel sets it, and startSpeedPlayback and
     * changeSpeed read it.
     */
    public float speedScale = 1f;
    /**
     * speedMode and pitchMode change only in getToolDrawable and the tool clicks, and at most one
     * is true at a time. They pick the play and save branch in onClick.
     */
    public boolean speedMode = false;
    /**
     * Pitch factor read by startPitchPlayback and, on save, by PitchSaveTask at the moment it
     * runs.
     */
    public float pitchScale = 1f;
    public boolean pitchMode = false;
    /**
     * Non-null only while a speed preview is set up. The stop block in onClick, the completion
     * callback and a not-playing start each clear it.
     */
    public WlMusic speedPlayer;

    // listener for weitiao
    private void setupWeiTiaoListeners() {
        // Both buttons move the cursor by 100 ms and refuse a step that would leave 0..durationMs.
        // At 50 ms the minus step is ignored, and with durationMs 10000 a cursor at 9950 ignores
        // plus.
        if (weitiaoFragment != null) {
            weitiaoFragment.setStartRemoveClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cutSeekBar.getNowDurtion() - 100 >= 0) {
                        cutSeekBar.setNowDurtions(cutSeekBar.getNowDurtion() - 100);
                    }
                }
            });

            weitiaoFragment.setStartAddClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cutSeekBar.getNowDurtion() + 100 <= durationMs) {
                        cutSeekBar.setNowDurtions(cutSeekBar.getNowDurtion() + 100);
                    }
                }
            });
        }
    }

    // listener for yingao
    private void setupYinGaoListeners() {
        // The preset pitch factors are 0.75, 1.0, 1.25 and 1.5. onPitchChanged stores any value as
        // given. The value is read only when playback or saving starts.
        if (yingaoFragment != null) {
            yingaoFragment.setPitchListener(
                    new YinGaoFragment.PitchListener() {
                        @Override
                        public void onFirstOption() {
                            pitchScale = 0.75f;
                        }

                        @Override
                        public void onSecondOption() {
                            pitchScale = 1.0f;
                        }

                        @Override
                        public void onThirdOption() {
                            pitchScale = 1.25f;
                        }

                        @Override
                        public void onFifthOption() {
                            pitchScale = 1.5f;
                        }

                        @Override
                        public void onPitchChanged(float pitch) {
                            pitchScale = pitch;
                        }
                    }
            );
        }
    }

    private void setupYinSuListeners() {
        // The five presets map to 0.75, 0.85, 1.0, 1.25 and 1.5, and onSpeedChanged stores any
        // value as given. speedScale is read only when speed playback or a speed save starts.
        if (yinsuFragment != null) {
            yinsuFragment.setTempoListener(
                    new YinSuFragment.TempoListener() {
                        @Override
                        public void onFirstOption() {
                            speedScale = 0.75f;
                        }

                        @Override
                        public void onSecondOption() {
                            speedScale = 0.85f;
                        }

                        @Override
                        public void onThirdOption() {
                            speedScale = 1.0f;
                        }

                        @Override
                        public void onFourthOption() {
                            speedScale = 1.25f;
                        }

                        @Override
                        public void onFifthOption() {
                            speedScale = 1.5f;
                        }

                        @Override
                        public void onSpeedChanged(float speed) {
                            speedScale = speed;
                            Log.i("yinsu", "" + speed);
                        }
                    }
            );
        }
    }

    /**
     * The path goes into the arguments under "path", where initView copies it into both filePath
     * and originalPath.
     */
    public static MusicEditFragment newInstance(String rootPageName, String path) {
        MusicEditFragment fragment = new MusicEditFragment();
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        fragment.setArguments(bundle);
        fragment.setPageName(rootPageName);
        return fragment;
    }

    /**
     * Static entry that lets the paste subscribers, in their own classes, reach the private
     * updateToolSelection. Calling it with the tool that is already selected clears that tool.
     */
    public static void selectTool(MusicEditFragment fragment, int index) {
        fragment.updateToolSelection(index);
    }

    /**
     * Decodes filePath on a new thread for waveform samples and duration, then fills the waveform,
     * both bars and the time labels on the UI thread. If the decode throws, the old waveformData
     * and durationMs are shown again.
     */
    public void loadWaveform() {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // filePath is read when the thread runs, so an edit that has just
                            // switched filePath is decoded from its new name.
                            final AudioDecoder2 decoder = AudioDecoder2.open(filePath);
                            waveformData = decoder.getWaveform();
                            durationMs = decoder.getDurationMillis();
                        } catch (final IOException e) {
                            e.printStackTrace();
                            Log.i("WAudioCutAcitivity", e.getMessage());
                        }

                        ThreadUtils
                                .runOnUiThread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                // The decode can end after the screen is gone;
                                                // without an activity the views are left untouched.
                                                if (getActivity() == null) return;
                                                waveformView.setWaveform(waveformData);
                                                waveformView.invalidate();
                                                cutSeekBar.setDurtion(durationMs);
                                                startTimeText.setText(
                                                        TimeUtils.formatMinutesSeconds(progressMs));
                                                endTimeText.setText(
                                                        TimeUtils.formatMinutesSeconds(durationMs));
                                                // The play bar's max is durationMs in ms, the same
                                                // unit seekToPosition and the cursor bar use.
                                                playerSeekBar.setMax((int) durationMs);
                                            }
                                        });
                    }
                }
        )
                .start();
    }

    /**
     * Same as loadWaveform, but it shows the loading view before decoding and hides it once the
     * views are filled. initView uses it for the first load.
     */
    public void loadWaveformWithProgress() {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            showLoading();
                            final AudioDecoder2 decoder = AudioDecoder2.open(filePath);
                            waveformData = decoder.getWaveform();
                            durationMs = decoder.getDurationMillis();
                        } catch (final IOException e) {
                            e.printStackTrace();
                            Log.i("WAudioCutAcitivity", e.getMessage());
                        }

                        ThreadUtils
                                .runOnUiThread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                if (getActivity() == null) return;
                                                waveformView.setWaveform(waveformData);
                                                waveformView.invalidate();
                                                cutSeekBar.setDurtion(durationMs);
                                                startTimeText.setText(
                                                        TimeUtils.formatMinutesSeconds(progressMs));
                                                endTimeText.setText(
                                                        TimeUtils.formatMinutesSeconds(durationMs));
                                                playerSeekBar.setMax((int) durationMs);
                                                hideLoading();
                                            }
                                        });
                    }
                }
        )
                .start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_PICK_AUDIO) {
                Uri uri = data.getData();
                // The picked content Uri is turned into a file path, because the decoder and
                // ffmpeg commands take paths.
                String path = UriUtils.uri2File(uri).getPath();
                Log.i("charu", "需要插入的文件路径：" + path);
                // The insert checks run on the UI thread; its ffmpeg steps finish after the
                // deselect below.
                ThreadUtils.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                insertAudioFile(path);
                            }
                        }
                );
                updateToolSelection(3);
            }
        } else {
            // A cancelled picker leaves nothing to insert. This call finds tool 3 still selected
            // by the charu click and so clears it.
            updateToolSelection(3);
        }
    }

    @Override
    public void onClick(View v) {
        // while audio is playing, only the play, loop and baocun buttons respond
        if (isPlaying && v.getId() != R.id.play && v.getId() != R.id.xh_btn && v.getId() != R.id.bc_btn) {
            return;
        }

        // Any running speed or pitch playback is stopped before each permitted click is handled;
        // a play click then counts as its stop.
        if (speedPlayer != null) {
            // Stopping and dropping the WlMusic player first means the next speed or pitch play
            // builds a new one with the current settings.
            speedPlayer.stop();
            speedPlayer = null;
            // Example: a play click during speed playback sets isPlaying true here. The play case
            // flips it to false, so startSpeedPlayback gets false and stops its fresh player
            // without starting it.
            isPlaying = v.getId() == R.id.play;
            updatePlayButtonIcon();
        }
        if (pitchPlayer != null) {
            pitchPlayer.stop();
            pitchPlayer = null;
            isPlaying = v.getId() == R.id.play;
            updatePlayButtonIcon();
        }

        // In speed or pitch mode the play toggle builds a WlMusic preview of filePath; otherwise
        // it goes through togglePreview and AudioPlayer.
        switch (v.getId()) {
            case R.id.play:
                if (speedMode) {
                    isPlaying = !isPlaying;
                    updatePlayButtonIcon();
                    startSpeedPlayback(speedScale, loopEnabled, isPlaying);
                } else if (pitchMode) {
                    isPlaying = !isPlaying;
                    updatePlayButtonIcon();
                    startPitchPlayback(speedScale, loopEnabled, isPlaying);
                } else {
                    isPlaying = !isPlaying;
                    updatePlayButtonIcon();
                    togglePreview(isPlaying, filePath);
                }
                break;

            case R.id.weitiao:
                speedMode = false;
                pitchMode = false;
                updateToolSelection(0);
                break;

            // yinsu and yingao leave the modes to getToolDrawable, which sets speedMode or
            // pitchMode when the panel is shown and clears both when a second click hides it.
            case R.id.yinsu:
                updateToolSelection(1);
                break;

            case R.id.yingao:
                updateToolSelection(2);
                break;

            case R.id.charu:
                speedMode = false;
                pitchMode = false;
                updateToolSelection(3);
                // The picker result arrives in onActivityResult under REQUEST_PICK_AUDIO, where
                // the file is inserted at the cursor.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("audio/*"); // 启动的音频文件
                startActivityForResult(intent, REQUEST_PICK_AUDIO);
                break;

            case R.id.chaifen:
                speedMode = false;
                pitchMode = false;
                updateToolSelection(4);
                // The highlight set just above is cleared again by cutAudio when the split
                // finishes, fails or rejects the cursor.
                cutAudio();
                break;

            case R.id.zhantie:
                speedMode = false;
                pitchMode = false;
                // Paste runs before the highlight call, so the order differs from the other tools.
                // On an early return, paste selects tool 5 and the call below clears it. On a
                // started paste, the call below selects it and PasteAudioFinishSubscriber clears
                // it.
                pasteClipboardAudio();
                updateToolSelection(5);
                break;

            case R.id.xh_btn:
                // Only the flag and label colour change here. togglePreview reads loopEnabled on
                // each play, and the WlMusic players read it when they are built.
                loopEnabled = !loopEnabled;
                if (loopEnabled) {
                    loopText.setTextColor(Color.parseColor("#ff067afe"));
                } else {
                    loopText.setTextColor(Color.parseColor("#ffbdbdbd"));
                }
                break;

            case R.id.bc_btn:
                if (speedMode) {
                    if (speedPlayer != null) {
                        speedPlayer.stop();
                    }
                    isPlaying = false;
                    updatePlayButtonIcon();
                    // changeSpeed finishes the activity itself when ffmpeg is done, so this branch
                    // does not call finish.
                    changeSpeed(speedScale);
                    // Set so that onDestroy keeps the new file instead of deleting it.
                    needsRefresh = true;
                } else if (pitchMode) {
                    isPlaying = false;
                    updatePlayButtonIcon();
                    // The pitch save first makes sure the input is wav. PitchSaveFinishTask
                    // finishes the activity after SoundTouch writes the result.
                    prepareWavForEdit();
                    needsRefresh = true;
                } else {
                    // With neither mode active, the current filePath, including any insert or
                    // paste result, is kept. needsRefresh is set before finish so onDestroy
                    // broadcasts instead of deleting it.
                    needsRefresh = true;
                    getActivity().finish();
                }
                // The toast is shown as soon as the save is started. changeSpeed and the pitch
                // path report their own outcome later.
                showSuccessToast("保存成功");
                break;
        }
    }

    /**
     * Two outcomes. A save broadcasts the three refresh events. Leaving without saving deletes the
     * working copy, unless it is still originalPath.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (needsRefresh) {
            // 刷新全部录音
            BusUtils.post("allrecoder_fragment_refresh");
            // 刷新文件夹录音
            BusUtils.post("folder_fragment_refresh");
            // 刷新文件夹列表
            BusUtils.post("folder_recorder_change");
        } else {
            // TextUtils.equals treats two nulls as equal, so a screen opened without a path
            // deletes nothing here.
            if (!TextUtils.equals(filePath, originalPath)) {
                // 删除中间剪切临时文件
                FileUtils.delete(filePath);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the AudioPlayer preview is stopped and dropped, so the next play builds a fresh
        // one.
        if (previewPlayer != null) {
            previewPlayer.stop();
            previewPlayer = null;
        }
    }

    /**
     * 粘贴剪切板的音频文件
     */
    public void pasteClipboardAudio() {
        // Loading is shown first, so each early return below hides it again.
        showLoading();
        // The clipboard is a file path stored in PreferenceLocalDataSource, not audio data. An
        // empty value ends the paste.
        if (TextUtils.isEmpty(PreferenceLocalDataSource.INSTANCE.getKeySharePlate())) {
            showToast("剪切板中没有内容");
            updateToolSelection(5);
            hideLoading();
            return;
        }

        // The cursor must lie strictly inside the audio. With durationMs 10000, 0 and 10000 are
        // refused and 1 to 9999 are accepted.
        if (cutSeekBar.getNowDurtion() > 0 && cutSeekBar.getNowDurtion() < durationMs) {
            String tempPath = filePath;
            // The ms cursor times 1000 is the value formatTime receives, here and in
            // insertAudioFile, to build the split point for trimCommand.
            long cutTime = cutSeekBar.getNowDurtion() * 1000L;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.SIMPLIFIED_CHINESE);
            String time = com.blankj.utilcode.util.TimeUtils.getNowString(sdf);
            // filePath switches to the new edit_ name before ffmpeg runs. PasteAudioSubscriber
            // joins into it, and every failure path puts tempPath back.
            filePath = FileUtils.getDirName(filePath) + "edit_" + time + "." + FileUtils.getFileExtension(filePath);
            String startTime = FfmpegCommands.formatTime(cutTime, false);
            // The cut parts take the working file's directory, the same timestamp and tempPath's
            // extension.
            String cutOnePath =
                    FileUtils.getDirName(filePath) + "cut_one_" + time + "." + FileUtils.getFileExtension(tempPath);
            String cutTwoPath =
                    FileUtils.getDirName(filePath) + "cut_two_" + time + "." + FileUtils.getFileExtension(tempPath);
            String clipboardPath =
                    PreferenceLocalDataSource.INSTANCE.getKeySharePlate();
            String[] command =
                    FfmpegCommands.trimCommand(tempPath, cutOnePath, cutTwoPath, startTime);
            // The trim splits tempPath at startTime into the two cut files. PasteAudioSubscriber
            // takes over when it ends.
            RxFFmpegInvoke.getInstance()
                    .runCommandRxJava(command)
                    .subscribe(
                            new PasteAudioSubscriber(
                                    this, clipboardPath, cutOnePath, cutTwoPath, tempPath));
        } else {
            showToast("插入位置必须在音频中间");
            updateToolSelection(5);
            hideLoading();
        }
    }

    /**
     * Stops and drops the normal-mode preview player if one exists; the next play creates a new
     * one.
     */
    public void releasePreviewPlayer() {
        if (previewPlayer != null) {
            previewPlayer.stop();
            previewPlayer = null;
        }
    }

    /**
     * Moves the highlight to index, or clears it when index is already selected. Example: with 1
     * selected, a call with 2 unhighlights 1, hiding the panels and clearing speedMode, then
     * highlights 2, showing the yingao panel and setting pitchMode. A second call with 2 clears it
     * and leaves -1 in both indexes.
     */
    private void updateToolSelection(int index) {
        previousIndex = selectedIndex;
        selectedIndex = index;
        if (selectedIndex == previousIndex) {
            if (index != -1) {
                TextView selected = toolButtons.get(selectedIndex);
                selected.setCompoundDrawables(
                        null, getToolDrawable(selectedIndex, false), null, null);
                previousIndex = -1;
                selectedIndex = -1;
            }
        } else {

            // The old tool is unhighlighted before the new one is highlighted. The unselected
            // drawable of any tool hides all three panels, so the other order would hide the panel
            // just shown.
            if (previousIndex != -1) {
                TextView previous = toolButtons.get(previousIndex);
                previous.setCompoundDrawables(
                        null, getToolDrawable(previousIndex, false), null, null);
            }

            if (selectedIndex != -1) {
                TextView selected = toolButtons.get(selectedIndex);
                selected.setCompoundDrawables(
                        null, getToolDrawable(selectedIndex, true), null, null);
            }
        }
    }

    /**
     * Callers include player progress callbacks, so the updates are posted to the UI thread. Both
     * bars and progressMs get the same ms value.
     */
    public void seekToPosition(final int position) {
        ThreadUtils.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        cutSeekBar.setNowDurtions(position);
                        playerSeekBar.setProgress(position);
                        progressMs = position;
                        startTimeText.setText(TimeUtils.formatMinutesSeconds(position));
                    }
                }
        );
    }

    @Override
    public void initView() {
        weitiaoButton = rootView.findViewById(R.id.weitiao);
        weitiaoButton.setOnClickListener(this);
        yinsuButton = rootView.findViewById(R.id.yinsu);
        yinsuButton.setOnClickListener(this);
        yingaoButton = rootView.findViewById(R.id.yingao);
        yingaoButton.setOnClickListener(this);
        insertButton = rootView.findViewById(R.id.charu);
        insertButton.setOnClickListener(this);
        splitButton = rootView.findViewById(R.id.chaifen);
        splitButton.setOnClickListener(this);
        pasteButton = rootView.findViewById(R.id.zhantie);
        pasteButton.setOnClickListener(this);

        toolButtons.add(weitiaoButton);
        toolButtons.add(yinsuButton);
        toolButtons.add(yingaoButton);
        toolButtons.add(insertButton);
        toolButtons.add(splitButton);
        toolButtons.add(pasteButton);

        loopButton = rootView.findViewById(R.id.xh_btn);
        loopButton.setOnClickListener(this);

        saveButton = rootView.findViewById(R.id.bc_btn);
        saveButton.setOnClickListener(this);

        playButton = rootView.findViewById(R.id.play);
        playButton.setOnClickListener(this);
        startTimeText = rootView.findViewById(R.id.starttime);
        endTimeText = rootView.findViewById(R.id.endtime);

        controlContainer = rootView.findViewById(R.id.kongzhi);
        weitiaoFragment = WeiTiaoFragment.newInstance();
        yinsuFragment = YinSuFragment.newInstance();
        yingaoFragment = YinGaoFragment.newInstance();

        // The three panels share one container and are hidden right after being added, so none
        // shows until getToolDrawable selects it.
        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.kongzhi, weitiaoFragment)
                .add(R.id.kongzhi, yinsuFragment)
                .add(R.id.kongzhi, yingaoFragment)
                .commit();
        getChildFragmentManager()
                .beginTransaction()
                .hide(weitiaoFragment)
                .hide(yinsuFragment)
                .hide(yingaoFragment)
                .commitAllowingStateLoss();
        playerSeekBar = rootView.findViewById(R.id.sb_player);
        cutSeekBar = rootView.findViewById(R.id.seekbar);
        waveformView = rootView.findViewById(R.id.boxintu);

        // filePath and originalPath start equal; onDestroy and the delete checks in every edit
        // compare against originalPath.
        if (getArguments() != null && getArguments().containsKey("path")) {
            filePath = getArguments().getString("path");
            originalPath = getArguments().getString("path");
        }

        loopText = rootView.findViewById(R.id.xunhuan);
        // The first load needs filePath set above. It also supplies durationMs, which every cursor
        // check depends on.
        loadWaveformWithProgress();

        playerSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only user drags are copied to the cursor bar. The cut bar's listener
                        // calls setProgress here, which reports fromUser false, so the two bars do
                        // not feed each other.
                        if (fromUser) {
                            seekBar.setProgress(progress);
                            cutSeekBar.setNowDurtions(progress);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                }
        );

        cutSeekBar.setOnSeekBarChangeListener(
                new OneSeekBar.OnSeekListener() {
                    @Override
                    public void onProgressChanged(final OneSeekBar seekBar, int progress) {
                        playerSeekBar.setProgress(progress);
                    }

                    @Override
                    public void onStopTracking() {
                    }

                    @Override
                    public void onStartTracking() {
                    }
                }
        );
    }

    @Override
    public void refreshData() {
    }

    @Override
    public void loadData() {
        // Each setup method skips a null panel, so listeners are attached only if initView has
        // already created the panels.
        setupWeiTiaoListeners();
        setupYinSuListeners();
        setupYinGaoListeners();
    }

    @Override
    public int getLayoutId() {
        return R.layout.medit_fragment;
    }

    /**
     * Splits the working file at the cursor into cut_one and cut_two files in a split folder named
     * after the file. It then opens that folder's detail screen and finishes this activity.
     */
    public void cutAudio() {
        if (cutSeekBar.getNowDurtion() > 0 && cutSeekBar.getNowDurtion() < durationMs) {
            // Audio of 1000 ms or less is refused outright, even when the cursor is inside it.
            if (durationMs <= 1000) {
                showToast("拆分位置不能是音频的起点或终点");
                updateToolSelection(4);
                return;
            } else {
                showLoading();
            }

            String oldPath = filePath;
            long cutPositionMs = cutSeekBar.getNowDurtion();
            // keep the split point away from both ends of the audio
            if (cutPositionMs <= 1000) {
                cutPositionMs = 1000;
            }
            if (cutPositionMs >= durationMs - 1000) {
                cutPositionMs = durationMs - 1000;
            }
            // With durationMs 10000, these four steps turn a cursor at 500 into 1000, 1500 into
            // 2000, 8500 into 8000 and 9500 into 9000, and keep 5000 as it is.
            if (cutPositionMs > 1000 && cutPositionMs <= 2000) {
                cutPositionMs = 2000;
            }
            if (cutPositionMs < durationMs - 1000 && cutPositionMs >= durationMs - 2000) {
                cutPositionMs = durationMs - 2000;
            }
            // The position in ms times 1000 goes to formatTime, the same scaling the insert and
            // paste paths use.
            String startTime = FfmpegCommands.formatTime(cutPositionMs * 1000, false);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.SIMPLIFIED_CHINESE);
            String time = com.blankj.utilcode.util.TimeUtils.getNowString(sdf);
            // Both outputs go to the folder from getSplitFolderDir for the file's base name, with
            // one shared timestamp and the source extension.
            String cutOnePath =
                    app.audio2.FileUtils.getSplitFolderDir(
                            LYApplication.getInstance(), FileUtils.getFileNameNoExtension(oldPath))
                            + "cut_one_"
                            + time
                            + "."
                            + FileUtils.getFileExtension(oldPath);
            String cutTwoPath =
                    app.audio2.FileUtils.getSplitFolderDir(
                            LYApplication.getInstance(), FileUtils.getFileNameNoExtension(oldPath))
                            + "cut_two_"
                            + time
                            + "."
                            + FileUtils.getFileExtension(oldPath);

            String[] command =
                    FfmpegCommands.trimCommand(oldPath, cutOnePath, cutTwoPath, startTime);
            // filePath is not changed by a split, so no working file is deleted here.
            RxFFmpegInvoke.getInstance()
                    .runCommandRxJava(command)
                    .subscribe(
                            new RxFFmpegSubscriber() {
                                @Override
                                public void onFinish() {
                                    Log.i("charu", "成功");
                                    showSuccessToast("拆分成功");
                                    hideLoading();
                                    updateToolSelection(4);
                                    BusUtils.post("folder_fragment_refresh");
                                    // The detail screen opens on the folder that holds the cut
                                    // files. If its canonical path cannot be read, the stack trace
                                    // is printed and this screen stays open.
                                    try {
                                        String folderPath =
                                                new File(cutOnePath).getParentFile()
                                                        .getCanonicalPath();
                                        FolderDetailActivity.start(
                                                getContext(), folderPath);
                                        getActivity().finish();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onProgress(int progress, long progressTime) {
                                }

                                @Override
                                public void onCancel() {
                                }

                                @Override
                                public void onError(String message) {
                                    // filePath was never changed by the split, so only the loading
                                    // view and the highlight are reset.
                                    hideLoading();
                                    updateToolSelection(4);
                                    Log.i("charu", "失败" + message);
                                }
                            }
                    );
        } else {
            showToast("拆分位置必须在音频中间");
            updateToolSelection(4);
        }
    }

    /**
     * Each place that changes isPlaying calls this right after, so the icon tracks the flag.
     */
    public void updatePlayButtonIcon() {
        if (isPlaying) {
            playButton.setImageResource(R.drawable.playplay);
        } else {
            playButton.setImageResource(R.drawable.playpause);
        }
    }

    /**
     * The pitch step takes a wav input and always writes a ".wav" edit file. A wav source goes
     * straight to it. Any other format first runs an ffmpeg conversion to "<name>_<time>.wav". After
     * that, the converted intermediate is always deleted, while an original-format file is
     * spared when it is originalPath.
     */
    public void prepareWavForEdit() {
        showLoading();
        String tempPath = filePath;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.SIMPLIFIED_CHINESE);
        String time = com.blankj.utilcode.util.TimeUtils.getNowString(sdf);
        String editPath = FileUtils.getDirName(filePath) + "edit_" + time + ".wav";
        // filePath moves to the new wav name before any work, so a failed conversion has to
        // restore it, as onError does.
        filePath = editPath;

        // The match is exact and case-sensitive, so an extension such as "WAV" takes the
        // conversion path.
        if (FileUtils.getFileExtension(tempPath).equals("wav")) {
            applyPitchAndSave(tempPath, editPath, false);
        } else {
            String outAvPath = FileUtils.getDirName(tempPath)
                    + FileUtils.getFileNameNoExtension(tempPath) + "_" + time + ".wav";
            Log.i("StartRecorderActivity", outAvPath);
            String[] cmd = FfmpegCommands.convertCommand(tempPath, outAvPath);
            RxFFmpegInvoke.getInstance()
                    .runCommandRxJava(cmd)
                    .subscribe(
                            new RxFFmpegSubscriber() {
                                @Override
                                public void onCancel() {
                                    showToast("已取消");
                                }

                                @Override
                                public void onError(String message) {
                                    hideLoading();
                                    filePath = tempPath;
                                    showToast(message);
                                }

                                @Override
                                public void onFinish() {
                                    // Once the wav copy exists, the pre-edit file in its own
                                    // format is deleted unless it is originalPath. deleteInput
                                    // true then has the wav copy removed after the pitch step.
                                    if (!tempPath.equals(originalPath)) {
                                        FileUtils.delete(tempPath);
                                    }
                                    applyPitchAndSave(outAvPath, editPath, true);
                                }

                                @Override
                                public void onProgress(int progress, long progressTime) {
                                    Log.i("MainActivity", String.valueOf(progress));
                                }
                            }
                    );
        }
    }

    /**
     * Sets up a WlMusic player on filePath with speed from the argument and pitch held at 1.0;
     * with isPlaying false it is stopped and dropped at once. The loopEnabled and isPlaying
     * parameters shadow the fields, which is why the completion callback writes the field through
     * MusicEditFragment.this.
     */
    private void startSpeedPlayback(final float speed, final boolean loopEnabled, final boolean isPlaying) {
        speedPlayer = WlMusic.getInstance();
        speedPlayer.setSource(filePath);
        speedPlayer.setCallBackPcmData(true);
        speedPlayer.setShowPCMDB(true);
        speedPlayer.setPlayCircle(loopEnabled);
        speedPlayer.setVolume(100);
        speedPlayer.setPlaySpeed(speed);
        speedPlayer.setPlayPitch(1.0f);
        if (!isPlaying) {
            speedPlayer.stop();
            speedPlayer = null;
        } else {
            speedPlayer.prePared();
            speedPlayer.setOnPreparedListener(
                    new com.ywl5320.listener.OnPreparedListener() {
                        @Override
                        public void onPrepared() {
                            speedPlayer.start();
                        }
                    }
            );

            speedPlayer.setOnCompleteListener(
                    new com.ywl5320.listener.OnCompleteListener() {
                        @Override
                        public void onComplete() {
                            // The reset of isPlaying, the icon and speedPlayer touches views, so
                            // it is posted to the UI thread.
                            ThreadUtils
                                    .runOnUiThread(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    MusicEditFragment.this.isPlaying = false;
                                                    updatePlayButtonIcon();
                                                    speedPlayer.stop();
                                                    speedPlayer = null;
                                                }
                                            }
                                    );
                        }
                    }
            );

            speedPlayer.setOnInfoListener(
                    new OnInfoListener() {
                        @Override
                        public void onInfo(final com.ywl5320.bean.TimeBean info) {
                            // The position is a whole number scaled by 1000 into ms, so the cursor
                            // moves in 1000 ms steps during WlMusic playback.
                            seekToPosition(info.getCurrSecs() * 1000);
                            Log.i("TimeFragment", "时间：" + info.getCurrSecs());
                        }
                    }
            );
        }
    }

    /**
     * Stops the preview before re-encoding. The result goes to a new "edit_<time>" file with the
     * same extension. The previous working file is deleted unless it is originalPath, the
     * lists are told to refresh, and the activity finishes.
     */
    public void changeSpeed(final double speedValue) {
        if (previewPlayer != null) {
            previewPlayer.stop();
        }
        showLoading();
        String tempPath = filePath;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.SIMPLIFIED_CHINESE);
        String time = com.blankj.utilcode.util.TimeUtils.getNowString(sdf);
        // The new name keeps the directory and extension of the current file. filePath switches to
        // it before ffmpeg, and onError sets it back to tempPath.
        filePath = FileUtils.getDirName(filePath) + "edit_" + time + "." + FileUtils.getFileExtension(filePath);
        String[] command = FfmpegCommands.tempoCommand(tempPath, filePath, speedValue);
        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(command)
                .subscribe(
                        new RxFFmpegSubscriber() {
                            @Override
                            public void onFinish() {
                                // needsRefresh, set by the save click, makes onDestroy keep this
                                // new file after the finish below.
                                hideLoading();
                                if (!tempPath.equals(originalPath)) {
                                    FileUtils.delete(tempPath);
                                }
                                LogUtils.d("成功");
                                showSuccessToast("变速成功");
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
                                filePath = tempPath;
                                LogUtils.d("失败");
                            }
                        }
                );
    }

    /**
     * Mirror of startSpeedPlayback with speed held at 1.0 and pitch taken from pitchScale; the
     * player is kept in pitchPlayer.
     */
    private void startPitchPlayback(final float speed, final boolean loopEnabled, final boolean isPlaying) {
        pitchPlayer = WlMusic.getInstance();
        pitchPlayer.setSource(filePath);
        pitchPlayer.setCallBackPcmData(true);
        pitchPlayer.setShowPCMDB(true);
        pitchPlayer.setPlayCircle(loopEnabled);
        pitchPlayer.setVolume(100);
        pitchPlayer.setPlaySpeed(1.0f);
        // pitchScale is read only here, so a panel change during playback applies from the next
        // play.
        pitchPlayer.setPlayPitch(pitchScale);
        if (!isPlaying) {
            pitchPlayer.stop();
            pitchPlayer = null;
        } else {
            pitchPlayer.prePared();
            pitchPlayer.setOnPreparedListener(
                    new com.ywl5320.listener.OnPreparedListener() {
                        @Override
                        public void onPrepared() {
                            pitchPlayer.start();
                        }
                    }
            );

            pitchPlayer.setOnCompleteListener(
                    new com.ywl5320.listener.OnCompleteListener() {
                        @Override
                        public void onComplete() {
                            ThreadUtils
                                    .runOnUiThread(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    MusicEditFragment.this.isPlaying = false;
                                                    updatePlayButtonIcon();
                                                    pitchPlayer.stop();
                                                    pitchPlayer = null;
                                                }
                                            }
                                    );
                        }
                    }
            );

            pitchPlayer.setOnInfoListener(
                    new OnInfoListener() {
                        @Override
                        public void onInfo(final com.ywl5320.bean.TimeBean info) {
                            seekToPosition(info.getCurrSecs() * 1000);
                            Log.i("TimeFragment", "时间：" + info.getCurrSecs());
                        }
                    }
            );
        }
    }

    /**
     * Returns the icon for tool index in its selected or unselected state, and also commits a
     * child fragment transaction. For 0 to 2 the matching panel is shown when selected and all are
     * hidden when not; for 3 to 5 all panels are hidden. For 1 and 2 it also sets speedMode or
     * pitchMode to follow the selection.
     */
    private Drawable getToolDrawable(int index, boolean selected) {
        Drawable drawable = null;
        if (index == 0) {
            if (!selected) {
                getChildFragmentManager()
                        .beginTransaction()
                        .hide(weitiaoFragment)
                        .hide(yinsuFragment)
                        .hide(yingaoFragment)
                        .commitAllowingStateLoss();
                drawable = getActivity().getResources().getDrawable(R.drawable.no_weitiao);
            } else {
                getChildFragmentManager()
                        .beginTransaction()
                        .show(weitiaoFragment)
                        .hide(yinsuFragment)
                        .hide(yingaoFragment)
                        .commitAllowingStateLoss();
                drawable = getActivity().getResources().getDrawable(R.drawable.select_weitiao);
            }
        } else if (index == 1) {
            if (!selected) {
                getChildFragmentManager()
                        .beginTransaction()
                        .hide(weitiaoFragment)
                        .hide(yinsuFragment)
                        .hide(yingaoFragment)
                        .commitAllowingStateLoss();
                drawable = getActivity().getResources().getDrawable(R.drawable.no_yinsu);
                speedMode = false;
                pitchMode = false;
            } else {
                getChildFragmentManager()
                        .beginTransaction()
                        .hide(weitiaoFragment)
                        .show(yinsuFragment)
                        .hide(yingaoFragment)
                        .commitAllowingStateLoss();
                drawable = getActivity().getResources().getDrawable(R.drawable.select_yinsu);
                speedMode = true;
                pitchMode = false;
            }
        } else if (index == 2) {
            if (!selected) {
                getChildFragmentManager()
                        .beginTransaction()
                        .hide(weitiaoFragment)
                        .hide(yinsuFragment)
                        .hide(yingaoFragment)
                        .commitAllowingStateLoss();
                drawable = getActivity().getResources().getDrawable(R.drawable.no_yingao);
                pitchMode = false;
                speedMode = false;
            } else {
                getChildFragmentManager()
                        .beginTransaction()
                        .hide(weitiaoFragment)
                        .hide(yinsuFragment)
                        .show(yingaoFragment)
                        .commitAllowingStateLoss();
                drawable = getActivity().getResources().getDrawable(R.drawable.select_yingao);
                pitchMode = true;
                speedMode = false;
            }
        } else if (index == 3) {
            getChildFragmentManager()
                    .beginTransaction()
                    .hide(weitiaoFragment)
                    .hide(yinsuFragment)
                    .hide(yingaoFragment)
                    .commitAllowingStateLoss();
            if (!selected) {
                drawable = getActivity().getResources().getDrawable(R.drawable.no_charu);
            } else {
                drawable = getActivity().getResources().getDrawable(R.drawable.select_charu);
            }
        } else if (index == 4) {
            getChildFragmentManager()
                    .beginTransaction()
                    .hide(weitiaoFragment)
                    .hide(yinsuFragment)
                    .hide(yingaoFragment)
                    .commitAllowingStateLoss();
            if (!selected) {
                drawable = getActivity().getResources().getDrawable(R.drawable.no_chaifen);
            } else {
                drawable = getActivity().getResources().getDrawable(R.drawable.select_chaifen);
            }
        } else if (index == 5) {
            getChildFragmentManager()
                    .beginTransaction()
                    .hide(weitiaoFragment)
                    .hide(yinsuFragment)
                    .hide(yingaoFragment)
                    .commitAllowingStateLoss();
            if (!selected) {
                drawable = getActivity().getResources().getDrawable(R.drawable.no_zhantie);
            } else {
                drawable = getActivity().getResources().getDrawable(R.drawable.select_zhantie);
            }
        }
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size; unset bounds would draw nothing.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        return drawable;
    }

    /**
     * The player is built lazily for the single file given. onStarted locks both bars, and
     * onStopped unlocks them and clears the play state. Stopping releases the player and sets
     * it to null, so the next play builds a fresh one and reads loopEnabled again.
     */
    private void togglePreview(boolean isPlay, String filePath) {
        Log.i("isPlay", isPlay + filePath);
        // The filePath parameter shadows the field. onClick passes the field, so the preview plays
        // the current working file.
        if (previewPlayer == null) {
            previewPlayer = new AudioPlayer();
            previewPlayer.setListener(
                    new PlayerListener() {
                        @Override
                        public void onPrepared() {
                        }

                        @Override
                        public void onPause() {
                        }

                        @Override
                        public void onError() {
                        }

                        @Override
                        public void onStarted(int index) {
                            // While the preview plays, position comes only from onProgress; the
                            // bars stay locked until onStopped.
                            cutSeekBar.setEnableMove(false);
                            playerSeekBar.setEnableMove(false);
                        }

                        @Override
                        public void onProgress(long positionMs) {
                            seekToPosition((int) positionMs);
                        }

                        @Override
                        public void onTrackChanged(int index) {
                        }

                        @Override
                        public void onPrevious(int index) {
                        }

                        @Override
                        public void onIndexChanged(int id) {
                        }

                        @Override
                        public void onStopped() {
                            cutSeekBar.setEnableMove(true);
                            playerSeekBar.setEnableMove(true);
                            isPlaying = false;
                            previewPlayer = null;
                            updatePlayButtonIcon();
                        }
                    }
            );
            List<File> list = new ArrayList<>();
            list.add(new File(filePath));
            previewPlayer.setPlaylist(list);
        }

        if (isPlay) {
            // Loop mode is set on every play from the current loopEnabled, even when the player
            // already exists.
            if (loopEnabled) {
                previewPlayer.setPlayMode(AudioPlayer.MODE_LOOP);
            } else {
                previewPlayer.setPlayMode(AudioPlayer.MODE_STOP);
            }
            previewPlayer.playAt(0);
        } else {
            previewPlayer.stop();
            previewPlayer = null;
        }
    }

    /**
     * Same position rule and naming as pasteClipboardAudio. It is reached on the UI thread from
     * onActivityResult. If the cursor is out of range, only a toast is shown, and
     * filePath is left unchanged.
     */
    public void insertAudioFile(String insertionPath) {
        if (cutSeekBar.getNowDurtion() > 0 && cutSeekBar.getNowDurtion() < durationMs) {
            showLoading();
            // tempPath holds the pre-insert file, which InsertAudioSubscriber receives as oldPath
            // to restore or delete later.
            String tempPath = filePath;
            Log.i("charu", "被插入的初始文件：" + tempPath);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.SIMPLIFIED_CHINESE);
            String time = com.blankj.utilcode.util.TimeUtils.getNowString(sdf);
            // filePath switches to the new edit_ name before ffmpeg. The join writes there, and
            // the failure paths set it back.
            filePath = FileUtils.getDirName(filePath) + "edit_" + time + "." + FileUtils.getFileExtension(filePath);
            Log.i("charu", "插入后的新文件：" + filePath);
            // Example: a cursor at 12500 ms gives cutTime 12500000 for formatTime.
            long cutTime = cutSeekBar.getNowDurtion() * 1000L;
            Log.i("charu", cutTime + "时长");
            String startTime = FfmpegCommands.formatTime(cutTime, false);
            Log.i("charu", startTime + "时长");
            // The cut names share the edit file's directory and second-resolution timestamp and
            // keep tempPath's extension.
            String cutOnePath =
                    FileUtils.getDirName(filePath) + "cut_one_" + time + "." + FileUtils.getFileExtension(tempPath);
            String cutTwoPath =
                    FileUtils.getDirName(filePath) + "cut_two_" + time + "." + FileUtils.getFileExtension(tempPath);
            Log.i("charu", cutOnePath);
            Log.i("charu", cutTwoPath);
            String[] command =
                    FfmpegCommands.trimCommand(tempPath, cutOnePath, cutTwoPath, startTime);
            // The split runs first. InsertAudioSubscriber checks the picked file and starts the
            // join once the split ends.
            RxFFmpegInvoke.getInstance()
                    .runCommandRxJava(command)
                    .subscribe(
                            new InsertAudioSubscriber(
                                    this, insertionPath, cutOnePath, cutTwoPath, tempPath));
        } else {
            showToast("插入位置必须在音频中间");
        }
    }

    /**
     * PitchSaveTask takes the output path before the source path, so the two are passed in the
     * reverse of this method's order; deleteInput becomes its forceDelete.
     */
    public void applyPitchAndSave(String inputPath, String outputPath, boolean deleteInput) {
        new Thread(
                new PitchSaveTask(this, outputPath, inputPath, deleteInput)
        )
                .start();
    }
}
