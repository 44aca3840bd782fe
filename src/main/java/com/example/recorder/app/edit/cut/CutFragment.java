/*
 * Edits one audio file in place on screen. The file's waveform is decoded on a worker thread, and
 * the user picks a range [startMs, endMs] with a two-thumb seek bar. The chosen tool runs RxFFmpeg
 * commands that keep, delete, share, copy, mute or fade that range. Each editing run writes a new
 * timestamped file beside filePath and makes it filePath. It deletes the previous working file
 * unless that is the originalPath reference, and restores filePath on error. Delete hands off to
 * SegmentSubscriber and MergeSubscriber. Whether onDestroy and isGone keep or delete the working
 * files depends on finishAfterSave, which the save button sets.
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

public class CutFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Toggled by the play button. While it is true, onClick ignores every button except play, loop
     * and save; onPause resets it to false.
     */
    boolean playing = false;
    /**
     * When playback stops with this set and playing still true, onPlaybackFinished starts the same
     * range again.
     */
    boolean loopEnabled = false;
    int previousTool = -1;
    /* 0:微调, 1:保留, 2:删除, 3:伴音, 4:剪切, 5:复制 */
    int selectedTool = -1;
    /**
     * Set only by the save button. It decides whether onDestroy and isGone keep the working file
     * and post refresh events, or delete the working files.
     */
    boolean finishAfterSave = false;

    // 工具按钮
    TextView weiTiaoButton, baoliuButton, shanchuButton, shenyinButton, jianqieButton, fuzhiButton;
    View saveButton;
    /**
     * Fade-rendered clip made by cutWithSong for song mode. Null means it must be rendered again;
     * moving either range thumb deletes it and sets it to null.
     */
    String songPath;
    ImageView playButton;
    TextView loopTextView;
    FrameLayout controlContainer;
    TextView startTimeView;
    TextView endTimeView;
    NewSimpleWaveformView waveformView;
    View loopButton;
    NoThumbSeekBar noThumbSeekBar;
    MySeekBar playerSeekBar;
    TwoSeekBar rangeSeekBar;
    /**
     * Written by the decoder on a background thread and read on the UI thread once the decode
     * finishes.
     */
    int[] waveform;

    CutWeiTiaoFragment weiTiaoFragment;
    CutSongFragment songFragment;
    // 添加伴音开始时间  0,1,2,3,4,5秒
    int fadeInSeconds = 0;
    /**
     * Indexed by tool number, so the add order in initView must match the indices selectTool and
     * buildToolDrawable use (0 to 5).
     */
    List<TextView> toolButtons = new ArrayList<>();
    /**
     * Both bounds stay -1 until the first waveform load sets them to 0 and durationMs. Until then
     * every selection-length check sees -1 - -1 = 0 and refuses to run.
     */
    int startMs = -1;
    int endMs = -1;
    int fadeOutSeconds = 0;

    /**
     * Filled from decoder.getDurationMillis() and used as the upper bound for every seek bar and
     * for endMs.
     */
    long durationMs = 0;
    /**
     * True while tool 3 is selected. In this mode playback uses songPath when a fade is set, and
     * onPlayProgress offsets the reported position by startMs.
     */
    boolean songMode = false;
    /**
     * Current working file. Each successful edit replaces it with the new output, and an ffmpeg
     * error restores the previous path.
     */
    String filePath;
    /**
     * Path passed in the arguments. Deletes of working files are skipped when the path is this
     * same reference.
     */
    String originalPath;
    /**
     * Created on demand in playAudio. Stopping playback, onPause and releasePlayer stop it and set
     * it to null, so the next play builds a new player.
     */
    private AudioPlayer audioPlayer;
  /**
   * Binds the views and registers this fragment as the click listener. It adds both child panels
   * hidden, reads the path argument, starts the first waveform decode and wires the range thumbs
   * to the other two bars.
   */
  @Override
  public void initView() {
   weiTiaoButton	= rootView.findViewById(R.id.weitiao);
   baoliuButton	= rootView.findViewById(R.id.baoliu);
   shanchuButton= rootView.findViewById(R.id.shanchu);
   shenyinButton	= rootView.findViewById(R.id.shenyin);
   jianqieButton	= rootView.findViewById(R.id.jianqie);
   fuzhiButton	= rootView.findViewById(R.id.fuzhi);
   weiTiaoButton.setOnClickListener(this);
   baoliuButton.setOnClickListener(this);
   shanchuButton.setOnClickListener(this);
   shenyinButton.setOnClickListener(this);
   jianqieButton.setOnClickListener(this);
   fuzhiButton.setOnClickListener(this);
   // The add order fixes each button's tool index: 0 through 5 in the order given here.
   toolButtons.add(weiTiaoButton);
   toolButtons.add(baoliuButton);
   toolButtons.add(shanchuButton);
   toolButtons.add(shenyinButton);
   toolButtons.add(jianqieButton);
   toolButtons.add(fuzhiButton);

   loopButton= rootView.findViewById(R.id.xh_btn);
   loopButton.setOnClickListener(this);
    saveButton= rootView.findViewById(R.id.bc_btn);
    saveButton.setOnClickListener(this);
  playButton= rootView.findViewById(R.id.play);
  playButton.setOnClickListener(this);

   startTimeView	=rootView. findViewById(R.id.starttime);
    endTimeView= rootView.findViewById(R.id.endtime);

    controlContainer= rootView.findViewById(R.id.kongzhi);
     weiTiaoFragment = CutWeiTiaoFragment.newInstance();
     songFragment = CutSongFragment.newInstance();
    // Both panels are added to the same container first. The next transaction hides them, so
    // neither shows until buildToolDrawable shows one.
    getChildFragmentManager().beginTransaction().add(R.id.kongzhi, weiTiaoFragment).add(R.id.kongzhi, songFragment).commit();
    getChildFragmentManager().beginTransaction().hide(weiTiaoFragment).hide(songFragment).commitAllowingStateLoss();
     noThumbSeekBar= rootView.findViewById(R.id.noThumbSeekBar);
    playerSeekBar = rootView.findViewById(R.id.sb_player);
    loopTextView= rootView.findViewById(R.id.xunhuan);
    waveformView= rootView.findViewById(R.id.boxintu);
    waveformView.setWaveformColorRes(R.color.colorAccent);
    rangeSeekBar= rootView.findViewById(R.id.seekbar);


    // filePath and originalPath start from the same argument; edits later move filePath away from
    // it.
    if (getArguments() != null) {
      if (getArguments().containsKey("path")) {
        filePath = getArguments().getString("path");
        originalPath = getArguments().getString("path");
      }
    }
    // The player bar only reports progress; the user cannot drag it.
    playerSeekBar.setEnableMove(false);
    // Runs asynchronously, so startMs and endMs remain -1 for a short time after initView returns.
    loadWaveform();
    rangeSeekBar.setOnSeekBarChangeListener(new TwoSeekBar.SeekBarListener() {

      @Override
      public void onRightProgressChanged(TwoSeekBar seekBar, int newRightProgress) {
        // Moving the right thumb changes the end bound. The old fade clip no longer matches the
        // range, so it is deleted and must be rendered again.
        noThumbSeekBar.setRightDurtion(newRightProgress);
        endMs = newRightProgress;
        Log.i("audioplay", newRightProgress + "===========");
        FileUtils.delete(songPath);
        songPath = null;
      }

      @Override
      public void onLeftProgressChanged(TwoSeekBar seekBar, int newLeftProgress) {
        // Moving the left thumb also moves the playback marker to the new start.
        noThumbSeekBar.setLeftDurtion(newLeftProgress);
        playerSeekBar.setProgress(newLeftProgress);
        startMs = newLeftProgress;
        FileUtils.delete(songPath);
        songPath = null;
      }

      @Override
      public void onSeekStart() {

      }

      @Override
      public void onSeekStop() {

      }
    });
  }
  /**
   * Wires the four nudge buttons of the weiTiao panel and the fade and mute callbacks of the song
   * panel. Each nudge moves one bound by 100 ms and updates the range bar, the thumbless bar and
   * startMs or endMs together.
   */
  @Override
  public void loadData() {
    if (weiTiaoFragment != null) {
      weiTiaoFragment.setQdRemoveClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Steps the start back by 100 ms and clamps it at 0. For example, startMs 50 gives 0.
          int newStartMs = startMs - 100;
          if (newStartMs < 0) newStartMs = 0;
          rangeSeekBar.setLeftDurtion(newStartMs);
          noThumbSeekBar.setLeftDurtion(newStartMs);
          playerSeekBar.setProgress(newStartMs);
          startMs = newStartMs;
        }
      });
      weiTiaoFragment.setQdAddClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Steps the start forward while keeping it at least 100 ms before the end. For example,
          // with start 900 and end 1000, 1000 >= 900, so start stays at 900.
          int newStartMs = startMs + 100;
          if (newStartMs >= (endMs - 100)) {
            newStartMs = endMs - 100;
          }
          rangeSeekBar.setLeftDurtion(newStartMs);
          noThumbSeekBar.setLeftDurtion(newStartMs);
          playerSeekBar.setProgress(newStartMs);
          startMs = newStartMs;
        }
      });

      weiTiaoFragment.setZdRemoveClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Steps the end back while keeping it at least 100 ms after the start. For example, with
          // start 900 and end 1050, 950 <= 1000, so end becomes 1000.
          int newEndMs = endMs - 100;
          if (newEndMs <= (startMs + 100)) {
            newEndMs = startMs + 100;
          }
          rangeSeekBar.setRightDurtion(newEndMs);
          noThumbSeekBar.setRightDurtion(newEndMs);
          endMs = newEndMs;
        }
      });

      weiTiaoFragment.setZdAddClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Steps the end forward, capped at durationMs, the length of the current file.
          int newEndMs = endMs + 100;
          if (newEndMs > durationMs) {
            newEndMs = (int) durationMs;
          }
          rangeSeekBar.setRightDurtion(newEndMs);
          noThumbSeekBar.setRightDurtion(newEndMs);
          endMs = newEndMs;
        }
      });
    }

    if (songFragment != null) {
      // Each button stores its seconds count either in fadeInSeconds (isFadeIn) or in
      // fadeOutSeconds. The other value is left as it was.
      songFragment.setListener(new CutSongFragment.SongCutListener() {
        @Override
        public void onZeroSeconds(boolean isFadeIn) {
          if (isFadeIn) {
            fadeInSeconds = 0;
          } else {
            fadeOutSeconds = 0;
          }
        }

        @Override
        public void onOneSecond(boolean isFadeIn) {
          if (isFadeIn) {
            fadeInSeconds = 1;
          } else {
            fadeOutSeconds = 1;
          }
        }

        @Override
        public void onTwoSeconds(boolean isFadeIn) {
          if (isFadeIn) {
            fadeInSeconds = 2;
          } else {
            fadeOutSeconds = 2;
          }
        }

        @Override
        public void onThreeSeconds(boolean isFadeIn) {
          if (isFadeIn) {
            fadeInSeconds = 3;
          } else {
            fadeOutSeconds = 3;
          }
        }

        @Override
        public void onFourSeconds(boolean isFadeIn) {
          if (isFadeIn) {
            fadeInSeconds = 4;
          } else {
            fadeOutSeconds = 4;
          }
        }

        @Override
        public void onFiveSeconds(boolean isFadeIn) {
          if (isFadeIn) {
            fadeInSeconds = 5;
          } else {
            fadeOutSeconds = 5;
          }
        }

        @Override
        public void onMuteClick() {
          // The mute button on the song panel runs the mute edit on the current range.
          trimRange();
        }
      });
    }

  }





  /**
   * Keeps only the selected range. The range is extracted into a new file, which becomes filePath,
   * and the waveform is reloaded.
   */
  public void cutAndSave() {
    if (endMs - startMs < 1000) {
      showMessage("选取区域不能小于1秒");
      // Calling selectTool(1) again after onClick already highlighted tool 1 turns the highlight
      // off again, because selectTool toggles.
      selectTool(1);
      return;
    }
    showLoading();
    // Holds the pre-edit path so it can be deleted on success or restored on error after filePath
    // has been reassigned below.
    final String resource = filePath;
    SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.SIMPLIFIED_CHINESE);
    String timestampString = com.blankj.utilcode.util.TimeUtils.getNowString(sf);
    // filePath is replaced before the command runs. The new name uses the old file's directory and
    // extension plus a timestamp, so two runs in the same second would produce the same name.
    String outputPath = filePath = FileUtils.getDirName(filePath) + "剪辑_" + timestampString + "." + FileUtils.getFileExtension(filePath);
    // Arguments are given in microseconds: the start, then the length. For example, a range from
    // 2500 to 8000 ms passes 2500000 and 5500000.
    String[] command = FfmpegCommands.extractAudioCommand(resource, FfmpegCommands.formatTime(startMs*1000L, false), FfmpegCommands.formatTime((endMs - startMs)*1000L, false),
      outputPath);
    RxFFmpegInvoke.getInstance()
      .runCommandRxJava(command).subscribe(new RxFFmpegSubscriber() {
      @Override
      public void onFinish() {
        // reloadWaveform decodes the new filePath, hides the loading dialog and shows the success
        // toast.
        reloadWaveform();
        if (resource != originalPath) {
          FileUtils.delete(resource);
        }
        if (isGone()) return;
        // Toggles the tool 1 highlight off again now that the edit is done.
        selectTool(1);
      }

      @Override
      public void onProgress(int progress, long progressTime) {

      }

      @Override
      public void onCancel() {

      }

      @Override
      public void onError(String message) {
        // Puts the pre-edit path back, because the output path assigned above was never produced.
        filePath = resource;
        hideLoading();
        if (isGone()) return;
        selectTool(1);
        showMessage("操作失败");
        Log.i("charu", "失败" + message);
      }
    });
  }






  /**
   * Same extraction as cutAndSave. Afterwards it passes the result to FileUtils.copy and, when that
   * returns true, stores plateSharePath as the share plate.
   */
  public void cutAndShare() {
    if (endMs - startMs < 1000) {
      showMessage("选取区域不能小于1秒");
      selectTool(4);
      return;
    }
    showLoading();
    final String resource = filePath;
    SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.SIMPLIFIED_CHINESE);
    String timestampString = com.blankj.utilcode.util.TimeUtils.getNowString(sf);
    String outputPath = filePath = FileUtils.getDirName(filePath) + "剪辑_" + timestampString + "." + FileUtils.getFileExtension(filePath);
    String[] command = FfmpegCommands.extractAudioCommand(resource, FfmpegCommands.formatTime(startMs*1000L, false), FfmpegCommands.formatTime((endMs - startMs)*1000L, false),
      outputPath);
    RxFFmpegInvoke.getInstance()
      .runCommandRxJava(command).subscribe(new RxFFmpegSubscriber() {
      @Override
      public void onFinish() {
        reloadWaveform();
        if (resource != originalPath) {
          FileUtils.delete(resource);
        }
        if (isGone()) return;
        selectTool(4);

       // The share-plate copy reuses the same timestamp and takes the extension of the new
       // filePath. It is made only if the screen still exists, because isGone returns first
       // otherwise.
       String plateSharePath = app.audio2.FileUtils.getShearPlateDir(getActivity()) + "shareplate_" + timestampString+"."+ FileUtils.getFileExtension(filePath);
       if(FileUtils.copy(filePath,plateSharePath)){
         PreferenceLocalDataSource.INSTANCE.setKeySharePlate(plateSharePath);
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
        filePath = resource;
        hideLoading();
        if (isGone()) return;
        showToast("操作失败");
        selectTool(4);
        Log.i("charu", "失败" + message);
        showMessage("裁剪失败");
      }
    });
  }

  /**
   * The playplay image is shown while playing is true, and playpause otherwise.
   */
  public void updatePlayIcon() {
    if (playing) {
      playButton.setImageResource(R.drawable.playplay);
    } else {
      playButton.setImageResource(R.drawable.playpause);
    }
  }






  /**
   * Decodes filePath again after an edit. The decode runs on a new thread, and the views are
   * updated on the UI thread. If decoding throws IOException, waveform and durationMs keep their
   * previous values. The UI step is skipped once the fragment is detached.
   */
  public void reloadWaveform() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          AudioDecoder2 decoder = AudioDecoder2.open(filePath);
          waveform = decoder.getWaveform();
          durationMs = decoder.getDurationMillis();
        } catch (IOException e) {
          e.printStackTrace();
          Log.i("WAudioCutAcitivity", e.getMessage());
        }
        ThreadUtils.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (getActivity() == null) return;
            waveformView.setWaveform(waveform);
            waveformView.invalidate();
            rangeSeekBar.setDurtion(durationMs);
            startTimeView.setText(TimeUtils.formatMinutesSeconds(0L));
            endTimeView.setText(TimeUtils.formatMinutesSeconds(durationMs));
            playerSeekBar.setMax((int) durationMs);
            noThumbSeekBar.setMaxDurtion(durationMs);
            // startMs and endMs are reset only while still -1, so an earlier selection carries
            // over to the new file.
            if (startMs == -1 || endMs == -1) {
              startMs = 0;
              endMs = (int) durationMs;
            }

            // This is where the loading dialog ends and success is shown for save, share, mute and
            // two-part delete.
            hideLoading();
            showToast("操作成功");
          }
        });

      }
    }).start();
  }

  /**
   * Reached from the player's onStopped callback and posted to the UI thread. If loop is on and
   * playing is still true, the range plays again. Otherwise the range bar is unlocked, and without
   * loop playing is cleared.
   */
  public void onPlaybackFinished() {
    ThreadUtils.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (loopEnabled) {
          if (playing) {
            // audioPlayer still exists here, so playAudio skips setup and only plays the range
            // again.
            playAudio(playing, filePath);
          } else {
            rangeSeekBar.setEnableMove(true);
          }
        } else {
          playing = false;
          rangeSeekBar.setEnableMove(true);
        }
        updatePlayIcon();
      }
    });

  }


  /**
   * Makes the first decode of filePath, and is also used when delete keeps a single part. Unlike
   * reloadWaveform it shows no success toast, and it calls showLoading from the worker thread.
   */
  public void loadWaveform() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          showLoading();
          AudioDecoder2 decoder = AudioDecoder2.open(filePath);
          waveform = decoder.getWaveform();
          durationMs = decoder.getDurationMillis();
        } catch (IOException e) {
          e.printStackTrace();
          Log.i("WAudioCutAcitivity", e.getMessage());
        }
        ThreadUtils.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (getActivity() == null) return;
            waveformView.setWaveform(waveform);
            waveformView.invalidate();
            rangeSeekBar.setDurtion(durationMs);
            startTimeView.setText(TimeUtils.formatMinutesSeconds(0L));
            endTimeView.setText(TimeUtils.formatMinutesSeconds(durationMs));
            playerSeekBar.setMax((int) durationMs);
            noThumbSeekBar.setMaxDurtion(durationMs);
            hideLoading();
            if (startMs == -1 || endMs == -1) {
              startMs = 0;
              endMs = (int) durationMs;
            }

          }
        });

      }
    }).start();
  }


  /**
   * Removes the selected range. One ffmpeg run cuts the source at startTime into startPath and at
   * endTime into endPath. SegmentSubscriber then joins the parts that can be used into outputPath,
   * which is set as filePath here in advance.
   */
  public void cutAndDelete() {
    if (endMs - startMs < 1000) {
      showMessage("选取区域不能小于1秒");
      selectTool(2);
      return;
    }
    showLoading();
    final String resource = filePath;
    SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.SIMPLIFIED_CHINESE);
    String timestampString = com.blankj.utilcode.util.TimeUtils.getNowString(sf);
    String outputPath = filePath = FileUtils.getDirName(filePath) + "剪辑_" + timestampString + "." + FileUtils.getFileExtension(filePath);


    // Both times are absolute positions in microseconds, unlike the start-and-length pair used by
    // extraction.
    String startTime = FfmpegCommands.formatTime(startMs*1000L, false);
    // The part names take their directory and extension from filePath, which now holds outputPath;
    // these match the source's.
    String startPath = FileUtils.getDirName(filePath) + "cut_startPath_" + timestampString + "." + FileUtils.getFileExtension(filePath);
    String endTime = FfmpegCommands.formatTime(endMs*1000L, false);
    String endPath = FileUtils.getDirName(filePath) + "cut_endPath_" + timestampString + "." + FileUtils.getFileExtension(filePath);
    String[] command = FfmpegCommands.trimCopyCommand(resource, startTime, startPath, endTime, endPath);
    RxFFmpegInvoke.getInstance()
      .runCommandRxJava(command).subscribe(new SegmentSubscriber(this, startPath, endPath, resource, outputPath));
  }

  /**
   * Copies the selected range into the share-plate directory and records that file as the share
   * plate. filePath, the waveform and the working files are left unchanged.
   */
  public void copySegment() {
    if (endMs - startMs < 1000) {
      showMessage("选取区域不能小于1秒");
      selectTool(5);
      return;
    }
    showLoading();
    final String resource = filePath;
    SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.SIMPLIFIED_CHINESE);
    String timestampString = com.blankj.utilcode.util.TimeUtils.getNowString(sf);
    // The extension comes from resource, because filePath is not reassigned in this method.
    String outputPath = app.audio2.FileUtils.getShearPlateDir(getActivity()) + "剪辑_" + timestampString + "." + FileUtils.getFileExtension(resource);
    String[] command = FfmpegCommands.extractAudioCommand(resource, FfmpegCommands.formatTime(startMs*1000L, false), FfmpegCommands.formatTime((endMs - startMs)*1000L, false),
      outputPath);
    RxFFmpegInvoke.getInstance()
      .runCommandRxJava(command).subscribe(new RxFFmpegSubscriber() {
      @Override
      public void onFinish() {
        if (isGone()) return;
        selectTool(5);
        PreferenceLocalDataSource.INSTANCE.setKeySharePlate(outputPath);
        hideLoading();
        showToast("复制成功");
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
        if (isGone()) return;
        selectTool(5);
        showToast("操作失败");
        Log.i("charu", "失败" + message);
      }
    });
  }

  /**
   * Two passes. First the selection is extracted to outputPath, then the fade pass writes
   * songPath, and then outputPath is passed to FileUtils.delete. filePath is not reassigned.
   */
  public void cutWithSong() {
    if (endMs - startMs < 1000) {
      showMessage("选取区域不能小于1秒");
      return;
    }
    // Any previously rendered clip is passed to FileUtils.delete before a new one is made.
    FileUtils.delete(songPath);
    showLoading();
    // Source of the extraction. outputPath below is not assigned to filePath, so the working file
    // stays the same.
    final String oldPath = filePath;
    SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.SIMPLIFIED_CHINESE);
    String timestampString = com.blankj.utilcode.util.TimeUtils.getNowString(sf);
    String outputPath = FileUtils.getDirName(filePath) + "剪辑_" + timestampString + "." + FileUtils.getFileExtension(filePath);
    String[] command = FfmpegCommands.extractAudioCommand(oldPath, FfmpegCommands.formatTime(startMs*1000L, false), FfmpegCommands.formatTime((endMs - startMs)*1000L, false),
      outputPath);
    RxFFmpegInvoke.getInstance()
      .runCommandRxJava(command).subscribe(new RxFFmpegSubscriber() {
      @Override
      public void onFinish() {
        // The faded clip is written as "cut_" plus the same timestamp in the working file's
        // directory.
        songPath = FileUtils.getDirName(filePath) + "cut_" + timestampString + "." + FileUtils.getFileExtension(filePath);
        String[] fadeCommand = {};
        // Both call sites in this class enter only when at least one fade value is nonzero, so
        // fadeCommand is always set.
        if (fadeInSeconds != 0 || fadeOutSeconds != 0) {
          if (fadeInSeconds == 0) {
            // Fade-out only. The fade starts at the clip length minus fadeOutSeconds, floored at
            // 0, and lasts at most the clip length. For example, a 3000 ms clip with 5 s gives
            // start "0.0" and length "3.0".
            fadeCommand = FfmpegCommands.fadeOutCommand(outputPath,
              Math.max(0, (endMs - startMs) / 1000f - fadeOutSeconds) + "", Math.min(fadeOutSeconds, (endMs - startMs) / 1000f) + "", songPath);
          } else if (fadeOutSeconds == 0) {
            // Fade-in only. It starts at "0" and lasts fadeInSeconds, which is not clamped to the
            // clip length.
            fadeCommand = FfmpegCommands.fadeInCommand(outputPath, "0", fadeInSeconds + "", songPath);
          } else {
            // Both fades: a fade-in from the start, and a fade-out computed with the same clamping
            // as the fade-out-only case.
            fadeCommand = FfmpegCommands.fadeInOutCommand(outputPath, fadeInSeconds + "", Math.max(0, (endMs - startMs) / 1000f - fadeOutSeconds) + "",
              Math.min(fadeOutSeconds, (endMs - startMs) / 1000f) + "", songPath);
          }
        }

        // Second ffmpeg run. It reads the extracted clip and writes songPath; once it finishes,
        // the extracted clip is deleted.
        RxFFmpegInvoke.getInstance()
          .runCommandRxJava(fadeCommand).subscribe(new RxFFmpegSubscriber() {
          @Override
          public void onFinish() {
            hideLoading();
            FileUtils.delete(outputPath);
            // On the play path, playAudio has already created audioPlayer before calling here. The
            // rendered clip starts at 0, so it plays from 0 to the selection length.
            if (playing) {
              List<File> files = new ArrayList<>();
              files.add(new File(songPath));
              audioPlayer.setPlaylist(files);
              audioPlayer.playRange(0, endMs - startMs);
            } else {
              // The save path: the working file is deleted unless it is the original, and songPath
              // is left for the caller. The activity then finishes with finishAfterSave still
              // true, so onDestroy keeps songPath.
              if (finishAfterSave) {
                if (filePath != originalPath) FileUtils.delete(filePath);
                if (isGone()) return;
                getActivity().finish();
              }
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
            hideLoading();
            if (isGone()) return;
            // Clears the play and save intent, and sets songPath to null so the next play renders
            // the clip again.
            playing = false;
            finishAfterSave = false;
            songPath = null;
            updatePlayIcon();
            showMessage("操作失败");
            Log.i("charu", "失败" + message);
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
        if (isGone()) return;
        playing = false;
        finishAfterSave = false;
        updatePlayIcon();
        showMessage("操作失败");
        Log.i("charu", "失败" + message);
      }
    });
  }

  /**
   * Mute tool. The result becomes filePath.
   */
  public void trimRange() {
    if (endMs - startMs < 1000) {
      showMessage("选取区域不能小于1秒");
      return;
    }
    showLoading();
    final String oldPath = filePath;
    SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.SIMPLIFIED_CHINESE);
    String timestampString = com.blankj.utilcode.util.TimeUtils.getNowString(sf);
    String outputPath = filePath = FileUtils.getDirName(filePath) + "剪辑_" + timestampString + "." + FileUtils.getFileExtension(filePath);
    // Bounds are absolute positions in seconds written as float text. For example, 2500 and 8000
    // ms become "2.5" and "8.0".
    String[] command = FfmpegCommands.muteRangeCommand(oldPath, startMs/1000f + "", endMs/1000f + "",
      outputPath);
    RxFFmpegInvoke.getInstance()
      .runCommandRxJava(command).subscribe(new RxFFmpegSubscriber() {
      @Override
      public void onFinish() {
        // On success the new file is decoded, and the previous working file is deleted unless it
        // is the original.
        reloadWaveform();
        if (oldPath != originalPath) {
          FileUtils.delete(oldPath);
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
        filePath = oldPath;
        hideLoading();
        if (isGone()) return;
        showToast("操作失败");
        Log.i("charu", "失败" + message);
      }
    });
  }

  @Override
  public void onClick(View view) {
    // During playback only play, loop and save get through; every tool button is ignored.
    if (playing) {
      if (view.getId() != R.id.play && view.getId() != R.id.xh_btn&&view.getId() != R.id.bc_btn) return;
    }
    // This check applies to every button, play, loop and save included. Before the first decode,
    // the -1 bounds give a length of 0, so nothing runs.
    if (endMs - startMs < 1000) {
      showMessage("选取区域不能小于1秒");
      return;
    }
    switch (view.getId()) {
      // Tools 0 and 3 only change which panel is shown; they run no ffmpeg command themselves.
      case R.id.weitiao:
        selectTool(0);
        break;
      case R.id.baoliu:
        selectTool(1);
        cutAndSave();
        break;
      case R.id.shanchu:
        selectTool(2);
        cutAndDelete();
        break;
      case R.id.shenyin:
        selectTool(3);
        break;
      case R.id.jianqie:
        selectTool(4);
        cutAndShare();
        break;
      case R.id.fuzhi:
        selectTool(5);
        copySegment();
        break;
      case R.id.xh_btn:
        // Toggles looping; only the label colour changes here, and onPlaybackFinished reads the
        // flag.
        loopEnabled = !loopEnabled;
        if (loopEnabled) {
          loopTextView.setTextColor(Color.parseColor("#ff067afe"));
        } else {
          loopTextView.setTextColor(Color.parseColor("#ffbdbdbd"));
        }
        break;
      case R.id.bc_btn:
        // In song mode with a fade set, playback is stopped and the clip is rendered; the activity
        // is finished from cutWithSong's callback. Without a fade, or outside song mode, the
        // activity is finished at once. finishAfterSave tells onDestroy to keep the file.
        if (songMode) {
          if (fadeInSeconds == 0 && fadeOutSeconds == 0) {
            finishAfterSave = true;
            getActivity().finish();
          } else {
            playing = false;
            finishAfterSave = true;
            cutWithSong();
          }
        } else {
          FileUtils.delete(songPath);
          finishAfterSave = true;
          getActivity().finish();
        }
        break;
      case R.id.play:
        // Toggles playback and updates the icon before starting or stopping the player.
        playing = !playing;
        updatePlayIcon();
        playAudio(playing, filePath);
        break;
      default:
        break;
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Without a save, songPath and any filePath other than the originalPath reference are passed
    // to FileUtils.delete.
    if (finishAfterSave) {
      // After a save, three bus events are posted for other screens to refresh.
      BusUtils.post("allrecoder_fragment_refresh");
      BusUtils.post("folder_fragment_refresh");
      BusUtils.post("folder_recorder_change");
      showToast("保存成功");
    } else {
      FileUtils.delete(songPath);
      if (filePath != originalPath) {
        FileUtils.delete(filePath);
      }
    }
  }

  /**
   * An ffmpeg run can end after the screen is left (its loading dialog can be cancelled with
   * back). Its callback then skips the screen work and deletes the working file it leaves, as
   * onDestroy does without a save.
   */
  boolean isGone() {
    if (getActivity() != null) return false;
    if (!finishAfterSave && filePath != originalPath) FileUtils.delete(filePath);
    return true;
  }

  @Override
  public void onPause() {
    super.onPause();
    playing = false;
    if (audioPlayer != null) {
      audioPlayer.stop();
      audioPlayer = null;
    }
  }

  /**
   * Same teardown as onPause, but playing is left as it is.
   */
  public void releasePlayer() {
    if (audioPlayer != null) {
      audioPlayer.stop();
      audioPlayer = null;
    }
  }

  /**
   * Creates the player and its listener on first use. With play false it stops and discards the
   * player. With play true, playback depends on the mode: outside song mode the absolute range
   * plays from the source. In song mode the source range plays when no fade is set, otherwise the
   * rendered clip. The playlist is set at creation only outside song mode; song mode sets it on
   * every play.
   */
  private void playAudio(final boolean play, String data) {
    if (audioPlayer == null) {
      audioPlayer = new AudioPlayer();
      audioPlayer.setListener(new PlayerListener() {
        @Override
        public void onPrepared() {
        }

        @Override
        public void onPrevious(int currentIndex) {

        }

        @Override
        public void onIndexChanged(int current) {

        }

        @Override
        public void onTrackChanged(int trackIndex) {

        }

        @Override
        public void onProgress(long timeMs) {
          // Player progress goes to onPlayProgress, which posts the update to the UI thread.
          onPlayProgress(timeMs);
        }

        @Override
        public void onStarted(int index) {
          // The range bar is locked while audio plays; onPlaybackFinished unlocks it.
          rangeSeekBar.setEnableMove(false);
        }

        @Override
        public void onPause() {

        }

        @Override
        public void onStopped() {
          onPlaybackFinished();
        }

        @Override
        public void onError() {

        }
      });
      if (!songMode) {
        List<File> files = new ArrayList<>();
        files.add(new File(data));
        audioPlayer.setPlaylist(files);
      }
    }

    if (play) {
      if (!songMode) {
        audioPlayer.playRange(startMs, endMs);
      } else {
        if (fadeInSeconds == 0 && fadeOutSeconds == 0) {
          List<File> files = new ArrayList<>();
          files.add(new File(data));
          audioPlayer.setPlaylist(files);
          audioPlayer.playRange(startMs, endMs);
        } else {
          if (songPath != null) {
            List<File> files = new ArrayList<>();
            files.add(new File(songPath));
            audioPlayer.setPlaylist(files);
            audioPlayer.playRange(0, endMs - startMs);
          } else {
            // No rendered clip yet, so cutWithSong renders one. Its callback then starts the clip
            // because playing is still true.
            cutWithSong();
          }
        }

      }
    } else {
      audioPlayer.stop();
      audioPlayer = null;
    }
  }




  /**
   * Toggles the highlight between tool buttons. Choosing the same index twice clears it, for
   * example 1 then 1 leaves both fields at -1. Choosing 3 while 1 is active first redraws 1 as
   * unselected, then 3 as selected. The order matters because buildToolDrawable also commits panel
   * transactions, so the new tool's show is committed last.
   */
  void selectTool(int index) {
    previousTool = selectedTool;
    selectedTool = index;
    if (index == previousTool) {
      if (index != -1) {
        toolButtons.get(index).setCompoundDrawables(null,
          buildToolDrawable(selectedTool, false), null, null);
        previousTool = -1;
        selectedTool = -1;
      }
    } else {
      if (previousTool != -1) {
        toolButtons.get(previousTool).setCompoundDrawables(null,
          buildToolDrawable(previousTool, false), null, null);
      }
      if (selectedTool != -1) {
        toolButtons.get(selectedTool).setCompoundDrawables(null,
          buildToolDrawable(selectedTool, true), null, null);
      }
    }
  }

  /**
   * Builds a tool icon and applies the panel and mode changes that go with it. Every branch
   * commits a child-fragment transaction. An index outside 0 to 5 leaves drawable null.
   */
  private Drawable buildToolDrawable(int index, boolean selected) {
    Drawable drawable = null;
    if (index == 0) {
      if (!selected) {
        getChildFragmentManager().beginTransaction().hide(weiTiaoFragment).hide(songFragment).commitAllowingStateLoss();
        drawable = getActivity().getResources().getDrawable(R.drawable.cut_no_weitiao);
      } else {
        getChildFragmentManager().beginTransaction().show(weiTiaoFragment).hide(songFragment).commitAllowingStateLoss();
        drawable = getActivity().getResources().getDrawable(R.drawable.cut_select_weitiao);
      }
    } else if (index == 1) {
      if (!selected) {
        getChildFragmentManager().beginTransaction().hide(weiTiaoFragment).hide(songFragment).commitAllowingStateLoss();
        drawable = getActivity().getResources().getDrawable(R.drawable.cut_no_baoliu);
      } else {
        getChildFragmentManager().beginTransaction().hide(weiTiaoFragment).hide(songFragment).commitAllowingStateLoss();
        drawable = getActivity().getResources().getDrawable(R.drawable.cut_select_baoliu);
      }
    } else if (index == 2) {
      if (!selected) {
        getChildFragmentManager().beginTransaction().hide(weiTiaoFragment).hide(songFragment).commitAllowingStateLoss();
        drawable = getActivity().getResources().getDrawable(R.drawable.cut_no_delete);
      } else {
        getChildFragmentManager().beginTransaction().hide(weiTiaoFragment).hide(songFragment).commitAllowingStateLoss();
        drawable = getActivity().getResources().getDrawable(R.drawable.cut_select_delete);
      }
    } else if (index == 3) {
      if (!selected) {
        getChildFragmentManager().beginTransaction().hide(weiTiaoFragment).hide(songFragment).commitAllowingStateLoss();
        // Deselecting tool 3 leaves song mode: the rendered clip is deleted, both fades are reset
        // to 0 and the panel's labels are reset.
        drawable = getActivity().getResources().getDrawable(R.drawable.cut_no_song);
        FileUtils.delete(songPath);
        songPath = null;
        fadeOutSeconds = 0;
        fadeInSeconds = 0;
        songMode = false;
        songFragment.resetTimeTexts();
      } else {
        getChildFragmentManager().beginTransaction().hide(weiTiaoFragment).show(songFragment).commitAllowingStateLoss();
        drawable = getActivity().getResources().getDrawable(R.drawable.cut_select_song);
        songMode = true;
      }
    } else if (index == 4) {
      getChildFragmentManager().beginTransaction().hide(weiTiaoFragment).hide(songFragment).commitAllowingStateLoss();
      if (!selected) {
        drawable = getActivity().getResources().getDrawable(R.drawable.cut_no_jianqie);
      } else {
        drawable = getActivity().getResources().getDrawable(R.drawable.cut_select_jianqie);
      }
    } else if (index == 5) {
      getChildFragmentManager().beginTransaction().hide(weiTiaoFragment).hide(songFragment).commitAllowingStateLoss();
      if (!selected) {
        drawable = getActivity().getResources().getDrawable(R.drawable.cut_no_fuzhi);
      } else {
        drawable = getActivity().getResources().getDrawable(R.drawable.cut_select_fuzhi);
      }
    }

    // setCompoundDrawables draws using the drawable's own bounds, so the bounds must be set here.
    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
    return drawable;
  }

  /**
   * Outside song mode, progress is a position in the source file. In song mode the rendered clip
   * starts at 0, so startMs is added. For example, start 4000 and progress 1500 place the marker
   * at 5500.
   */
  public void onPlayProgress(long progress) {
    ThreadUtils.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (!songMode) {
          playerSeekBar.setProgress((int) progress);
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
    @Override
    public void refreshData() {

    }
    @Override
    public int getLayoutId() {
        return R.layout.cut_fragment;
    }

    /**
     * The path is stored under the "path" key that initView reads; the title is set as the page
     * name.
     */
    public static CutFragment newInstance(String title, String path) {
      CutFragment fragment = new CutFragment();
      Bundle data = new Bundle();
      data.putString("path",path);
      fragment.setArguments(data);
      fragment.setPageName(title);
      return fragment;
  }
}
