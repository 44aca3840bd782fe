package com.zlw.main.recorderlib;

import android.app.Application;

import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordHelper;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;
import com.zlw.main.recorderlib.recorder.listener.RecordSoundSizeListener;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;

import java.io.File;

/**
 * Stand-in for the zlw recorder library's RecordManager (com.zlw.main:recorderlib, served by no
 * registry): the app's entry point to record from the microphone; the work is done by
 * {@link RecordHelper} (the library ran it in its own service).
 */
public class RecordManager {

  private static volatile RecordManager instance;

  private final RecordHelper helper = new RecordHelper();
  private Application context;
  private RecordConfig config = new RecordConfig();

  public static RecordManager getInstance() {
    if (instance == null) {
      synchronized (RecordManager.class) {
        if (instance == null) {
          instance = new RecordManager();
        }
      }
    }
    return instance;
  }

  /**
   * showLog is ignored here, while the recorder library uses it to turn its own logging on or off.
   */
  public void init(Application application, boolean showLog) {
    context = application;
  }

  public void start() {
    File tempDir = context != null ? context.getCacheDir() : new File(config.getRecordDir());
    tempDir.mkdirs();
    helper.start(config, tempDir);
  }

  public void pause() {
    helper.pause();
  }

  public void resume() {
    helper.resume();
  }

  public void stop() {
    helper.stop();
  }

  public void changeFormat(RecordConfig.RecordFormat format) {
    config.setFormat(format);
  }

  public RecordConfig getRecordConfig() {
    return config;
  }

  public void changeRecordConfig(RecordConfig config) {
    this.config = config;
  }

  public void changeRecordDir(String recordDir) {
    config.setRecordDir(recordDir);
  }

  public void setRecordStateListener(RecordStateListener listener) {
    helper.setRecordStateListener(listener);
  }

  public void setRecordResultListener(RecordResultListener listener) {
    helper.setRecordResultListener(listener);
  }

  public void setRecordSoundSizeListener(RecordSoundSizeListener listener) {
    helper.setRecordSoundSizeListener(listener);
  }
}
