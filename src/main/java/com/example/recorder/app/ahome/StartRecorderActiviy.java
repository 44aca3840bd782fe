/*
 * Records audio through the shared RecordManager into a folder passed as an intent extra, or into
 * a default folder, in the format chosen in preferences. Formats other than mp3 or wav are
 * recorded as WAV and then converted with FFmpeg. The start button flips isRecording and calls
 * toggleRecording, which pauses, or resumes after a permission check; while running, a Timer posts
 * a tick every 100 ms to the UI handler that updates the clock. The save button or leaving the
 * screen stops the take, and the result listener then converts, deletes or keeps the file before
 * closing. A partial wake lock and keep-screen-on flag are held while the screen is open.
 */
package com.example.recorder.app.ahome;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.BusUtils;
import com.example.recorder.R;
import com.example.recorder.app.base.LyBaseActivity;
import com.example.recorder.data.PreferenceLocalDataSource;
import com.example.recorder.widget.WaveView;
import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordHelper;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ThreadUtils;
import app.audio2.FileUtils;
import app.audio2.TimeUtils;
import app.audio2.FfmpegCommands;
import com.zlw.main.recorderlib.RecordManager;
import com.zlw.main.recorderlib.recorder.listener.RecordSoundSizeListener;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class StartRecorderActiviy extends LyBaseActivity implements View.OnClickListener {

  public static String PATH_EXTRA = "path";
  public ImageView startButton;
  /**
   * Requested again on every resume, not only the first one.
   */
  public static String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

  public WaveView waveView;
  public TextView timeView;
  public Timer timer;
  public TimerTask timerTask;
  public String savePath;
  /**
   * True while the user wants audio captured; it starts false, so the toggle at the end of
   * initRecorder pauses rather than starts.
   */
  public Boolean isRecording=false;
  public Boolean deleteRecording=false;
  /**
   * Filled in by the result listener with the finished file, and read by convertRecording as the
   * WAV source.
   */
  public String recordedPath=null;
  /**
   * Counts 100 ms timer ticks, not seconds, so 10 ticks display as 1000 ms.
   */
  public int elapsedSeconds=0;
  public String recordFormat="wav";
  /**
   * Set when the preferred format is neither mp3 nor wav, meaning the WAV take must be converted
   * after stopping.
   */
  public boolean needsConversion=false;
  public PowerManager.WakeLock wakeLock = null;

  /**
   * Callers pass the target folder here; without the extra, initRecorder falls back to the default
   * recorder folder.
   */
  public static void launch(Context context, String path) {
    Intent intent = new Intent(context, StartRecorderActiviy.class);
    intent.putExtra(PATH_EXTRA, path);
    context.startActivity(intent);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setLightStatusBar();
    setContentView(R.layout.start_recorder_activity);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    acquireWakeLock();
    initRecorder();
  }

  private void acquireWakeLock() {
    // The null check stops a second lock from being created and acquired.
    if (wakeLock == null) {
      PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
      // A partial lock keeps the CPU running if the screen turns off, so capture and the tick
      // timer continue.
      wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
          StartRecorderActiviy.class.getCanonicalName());
      if (wakeLock != null) {
        Log.i("MyRecordActivity", "call acquireWakeLock");
        wakeLock.acquire();
      }
    }
  }

  private void initRecorder() {
    if (getIntent().hasExtra(PATH_EXTRA)) {
      savePath = getIntent().getStringExtra(PATH_EXTRA);
      RecordManager.getInstance().changeRecordDir(savePath);
    }else{
      savePath = FileUtils.getRecorderDir(this);
      RecordManager.getInstance().changeRecordDir(savePath);
    }
    // Worked cases: "mp3" records MP3 directly, "wav" records WAV directly, and a value such as
    // "aac" records WAV with needsConversion set.
    recordFormat=PreferenceLocalDataSource.INSTANCE.getKeyRecorderType();
    if(!recordFormat.equals("mp3")&&!recordFormat.equals("wav")){
      RecordManager.getInstance().changeFormat(RecordConfig.RecordFormat.WAV);
      needsConversion=true;
    }
    else if(recordFormat.equals("mp3")) {
      RecordManager.getInstance().changeFormat(RecordConfig.RecordFormat.MP3);
      needsConversion=false;
    } else{
      RecordManager.getInstance().changeFormat(RecordConfig.RecordFormat.WAV);
      needsConversion=false;
    }

    // Each setter changes the current config, which is then handed back to the manager: 44100 Hz,
    // 16-bit PCM, stereo input.
    RecordManager.getInstance().changeRecordConfig(RecordManager.getInstance().getRecordConfig().setSampleRate(44100));
    RecordManager.getInstance().changeRecordConfig(RecordManager.getInstance().getRecordConfig().setEncodingConfig(AudioFormat.ENCODING_PCM_16BIT));
    RecordManager.getInstance().changeRecordConfig(RecordManager.getInstance().getRecordConfig().setChannelConfig(AudioFormat.CHANNEL_IN_STEREO));
    findViewById(R.id.back_btn).setOnClickListener(this);
    findViewById(R.id.baocun_btn).setOnClickListener(this);
    startButton = findViewById(R.id.start);
    waveView =findViewById(R.id.wv_record);
    timeView = findViewById(R.id.time);
    startButton.setOnClickListener(this);
    // With isRecording still false this takes the pause branch and shows the play icon; recording
    // begins on the first tap of start.
    toggleRecording();
  }

  private void releaseWakeLock() {
    // Releasing only a held lock avoids an exception from release, and clearing the field lets
    // acquireWakeLock create a new one later.
    if (wakeLock != null && wakeLock.isHeld()) {
      Log.i("MyRecordActivity", "call releaseWakeLock");
      wakeLock.release();
      wakeLock = null;
    }
  }




  private void toggleRecording(){
    if(isRecording){
      PermissionUtils.permission(PERMISSIONS).callback(new PermissionUtils.FullCallback() {
        @Override
        public void onGranted(List<String> permissions) {
          // A cancelled java.util.Timer cannot schedule again, so each resume builds a new Timer
          // and task.
          initTimer();
          timer.scheduleAtFixedRate(timerTask, 0L, 100L);
          startButton.setImageResource(R.drawable.pause);
          // Resume when time has already been counted, otherwise start a new recording
          if (elapsedSeconds>0){
            RecordManager.getInstance().resume();
          }else {
            RecordManager.getInstance().start();
          }
          RecordManager.getInstance().setRecordStateListener(new RecordStateListener() {
            @Override
            public void onStateChange(RecordHelper.RecordState state) {
              Log.i("recorderWky", state.name());
            }

            @Override
            public void onError(String error) {
              Log.i("recorderWky", error);
            }
          });

          RecordManager.getInstance().setRecordResultListener(new com.zlw.main.recorderlib.recorder.listener.RecordResultListener() {
            @Override
            public void onResult(File file) {
              // Reached after stop; the path is kept because convertRecording reads it rather than
              // taking a parameter.
              recordedPath=file.getPath();
              if(!deleteRecording ){
                // In the conversion branch the screen stays open here and is closed later by the
                // FFmpeg finish callback.
                if( needsConversion){
                  convertRecording();
                }else{
                  StartRecorderActiviy.this.finish();
                }
              }else {
                if(recordedPath != null) {
                  com.blankj.utilcode.util.FileUtils.delete(recordedPath);
                }
                StartRecorderActiviy.this.finish();
              }
              // These bus tags let list and folder screens reload, and they are posted on every
              // result branch.
              BusUtils.post("allrecoder_fragment_refresh");
              BusUtils.post("folder_fragment_refresh");
              BusUtils.post("folder_recorder_change");
              showToast("保存成功");
            }
          });
          RecordManager.getInstance().setRecordSoundSizeListener(new RecordSoundSizeListener() {
            @Override
            public void onSoundSize(int volume) {
              Log.i("recorderWky", volume  + "------------");
              // The volume drives the wave view, which updateVolume always touches on the main
              // thread.
              updateVolume(volume);
            }
          });
        }

        @Override
        public void onDenied(List<String> permissions, List<String> noPermissions) {
          showMessage("缺少必要权限");
        }
      }).request();
    }else{
      // The null check covers pausing before any resume has created a timer, as in the first call
      // from initRecorder.
      if (timer != null) {
        timer.cancel();
        timer.purge();
      }
      startButton.setImageResource(R.drawable.play);
      RecordManager.getInstance().pause();
    }
  }



  /**
   * The task only posts a message, because views cannot be touched from the Timer's own thread.
   */
  private void initTimer(){
    timer = new Timer();
    timerTask =new TimerTask() {
      @Override
      public void run() {
        Message message =new Message();
        message.what=1;
        handler.sendMessage(message);
      }
    };
  }

  private void convertRecording(){
    String wavPath =recordedPath;
    // The target extension comes from the preference, for example "aac" gives savePath +
    // getFileNameNoExtension(wavPath) + ".aac". No separator is added after savePath.
    String convertedPath=savePath + com.blankj.utilcode.util.FileUtils.getFileNameNoExtension(wavPath) +"."+PreferenceLocalDataSource.INSTANCE.getKeyRecorderType();
    Log.i("StartRecorderActivity",convertedPath);
    // FfmpegCommands builds the argument array; the FFmpeg run is asynchronous and reports back
    // through the subscriber below.
    String[] commandLine = FfmpegCommands.convertCommand(wavPath,convertedPath);
    RxFFmpegInvoke.getInstance()
        .runCommandRxJava(commandLine)
        .subscribe(new RxFFmpegSubscriber() {
          @Override
          public void onFinish() {
            // The screen only closes when FileUtils.delete on the source WAV returns true.
            if (com.blankj.utilcode.util.FileUtils.delete(wavPath)) {
              StartRecorderActiviy.this.finish();
            }
            BusUtils.post("allrecoder_fragment_refresh");
            BusUtils.post("folder_fragment_refresh");
            BusUtils.post("folder_recorder_change");
          }
          @Override
          public void onProgress(int progress, long progressTime) {
            Log.i("MainActivity",String.valueOf(progress));
          }
          @Override
          public void onCancel() {
            Toast.makeText(StartRecorderActiviy.this, "已取消", Toast.LENGTH_LONG).show();
          }
          @Override
          public void onError(String message) {
            Toast.makeText(StartRecorderActiviy.this, "出错了 onError：" + message, Toast.LENGTH_LONG).show();
          }
        });
  }


  @Override
  public void onClick(View v) {
    switch (v.getId()){
      case R.id.back_btn:
        this.finish();
        break;
      case R.id.start:
        // The flag is flipped first because toggleRecording decides between pause and resume from
        // its new value.
        isRecording=!isRecording;
        toggleRecording();
        break;
      case R.id.baocun_btn:
        // Stopping does not close the screen directly; the result listener set in toggleRecording
        // handles the finished file.
        RecordManager.getInstance().stop();
        break;
    }
  }

  /**
   * Created during construction on the main thread, so this handler runs there and may update
   * timeView.
   */
  public final Handler handler = new Handler()
  {
    @Override
    public void handleMessage(Message msg)
   {
      // Only what == 1 comes from the timer task, one tick per 100 ms; any other message leaves the counter alone.
      if (msg.what==1){
        elapsedSeconds++;
        // Example: 25 ticks become 2500 ms for the formatter.
        timeView.setText(TimeUtils.formatMinutesSeconds(elapsedSeconds * 100L));
      }
      super.handleMessage(msg);
    }
  };


  /**
   * ThreadUtils.runOnUiThread hands the update to the main thread, so the wave view is only
   * changed there.
   */
  public void updateVolume(final int volume) {
    ThreadUtils.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        waveView.setVolume(volume);
      }
    });
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Releasing here keeps the CPU lock from outliving the screen.
    releaseWakeLock();
    // Leaving the screen ends the tick timer and the take, which is saved as by the save button.
    if (timer != null) {
      timer.cancel();
      timer.purge();
    }
    RecordManager.getInstance().stop();
  }
}
