package com.zlw.main.recorderlib.recorder;

import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;
import com.zlw.main.recorderlib.recorder.listener.RecordSoundSizeListener;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

/**
 * Stand-in for the zlw recorder library's RecordHelper (com.zlw.main:recorderlib): reads PCM from
 * android.media.AudioRecord on a worker thread into a temporary file (pause stops the AudioRecord,
 * resume appends), and on stop writes record_yyyyMMdd_HH_mm_ss.wav into the record directory,
 * or encodes .mp3 from it with ffmpeg (the library used native LAME). Callbacks run on the main
 * thread.
 */
public class RecordHelper {

  private static final String TAG = "RecordHelper";

  public enum RecordState {
    IDLE, RECORDING, PAUSE, STOP, FINISH
  }

  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private volatile RecordState state = RecordState.IDLE;
  private RecordStateListener stateListener;
  private RecordResultListener resultListener;
  private RecordSoundSizeListener soundSizeListener;
  private RecordConfig config;
  private File pcmFile;
  private File resultFile;
  private Thread worker;

  public void setRecordStateListener(RecordStateListener listener) {
    stateListener = listener;
  }

  public void setRecordResultListener(RecordResultListener listener) {
    resultListener = listener;
  }

  public void setRecordSoundSizeListener(RecordSoundSizeListener listener) {
    soundSizeListener = listener;
  }

  public synchronized void start(RecordConfig config, File tempDir) {
    if (state != RecordState.IDLE) {
      Log.e(TAG, "start: state is " + state);
      return;
    }
    this.config = config;
    String name = "record_" + new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.SIMPLIFIED_CHINESE).format(new Date());
    resultFile = new File(config.getRecordDir(), name + config.getFormat().getExtension());
    pcmFile = new File(tempDir, name + ".pcm");
    pcmFile.delete();
    record();
  }

  public synchronized void pause() {
    if (state == RecordState.RECORDING) {
      changeState(RecordState.PAUSE);
    }
  }

  public synchronized void resume() {
    if (state == RecordState.PAUSE) {
      record();
    }
  }

  public synchronized void stop() {
    if (state != RecordState.RECORDING && state != RecordState.PAUSE) {
      return;
    }
    changeState(RecordState.STOP);
    Thread previous = worker;
    worker = new Thread(() -> {
      join(previous);
      finish();
    }, "RecordHelper-finish");
    worker.start();
  }

  private void record() {
    changeState(RecordState.RECORDING);
    Thread previous = worker;
    worker = new Thread(() -> {
      join(previous);
      readAudio();
    }, "RecordHelper-record");
    worker.start();
  }

  private void readAudio() {
    int frame = config.getChannelCount() * config.getEncoding() / 8;
    int size = AudioRecord.getMinBufferSize(config.getSampleRate(), config.getChannelConfig(), config.getEncodingConfig());
    size = Math.max(size, frame) / frame * frame;
    AudioRecord audioRecord = null;
    byte[] buffer = new byte[size];
    try (OutputStream out = new FileOutputStream(pcmFile, true)) {
      audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, config.getSampleRate(),
          config.getChannelConfig(), config.getEncodingConfig(), size);
      audioRecord.startRecording();
      while (state == RecordState.RECORDING) {
        int read = audioRecord.read(buffer, 0, buffer.length);
        if (read > 0) {
          out.write(buffer, 0, read);
          notifySoundSize(soundSize(buffer, read));
        }
      }
    } catch (IOException | RuntimeException e) {
      notifyError("record failed: " + e.getMessage());
    } finally {
      if (audioRecord != null) {
        audioRecord.release();
      }
    }
  }

  private void finish() {
    File target = resultFile;
    File wav = config.getFormat() == RecordConfig.RecordFormat.WAV ? target
        : new File(pcmFile.getParentFile(), target.getName() + ".wav");
    try {
      target.getParentFile().mkdirs();
      writeWav(pcmFile, wav);
      if (wav != target) {
        int code = RxFFmpegInvoke.getInstance().runFFmpegCmd(
            new String[] {"ffmpeg", "-y", "-i", wav.getPath(), target.getPath()});
        wav.delete();
        if (code != 0) {
          throw new IOException("mp3 encoding failed (ffmpeg exit " + code + ")");
        }
      }
    } catch (IOException e) {
      pcmFile.delete();
      notifyError(e.getMessage());
      state = RecordState.IDLE;
      return;
    }
    pcmFile.delete();
    changeState(RecordState.FINISH);
    mainHandler.post(() -> {
      if (resultListener != null) {
        resultListener.onResult(target);
      }
    });
    state = RecordState.IDLE;
  }

  private void writeWav(File pcm, File wav) throws IOException {
    long dataSize = pcm.length();
    int channels = config.getChannelCount();
    int bits = config.getEncoding();
    int blockAlign = channels * bits / 8;
    ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
    header.put("RIFF".getBytes()).putInt((int) (36 + dataSize)).put("WAVE".getBytes())
        .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels)
        .putInt(config.getSampleRate()).putInt(config.getSampleRate() * blockAlign)
        .putShort((short) blockAlign).putShort((short) bits)
        .put("data".getBytes()).putInt((int) dataSize);
    try (OutputStream out = new FileOutputStream(wav)) {
      out.write(header.array());
      if (pcm.exists()) {
        try (InputStream in = new FileInputStream(pcm)) {
          byte[] buffer = new byte[8192];
          for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
          }
        }
      }
    }
  }

  /** Loudness of one buffer in dB over a 16-bit unit amplitude (8-bit samples are scaled up). */
  private int soundSize(byte[] data, int length) {
    double sum = 0;
    int count = 0;
    if (config.getEncoding() == 8) {
      for (int i = 0; i < length; i++, count++) {
        double v = ((data[i] & 0xff) - 128) * 256;
        sum += v * v;
      }
    } else {
      for (int i = 0; i + 1 < length; i += 2, count++) {
        double v = (short) ((data[i] & 0xff) | (data[i + 1] << 8));
        sum += v * v;
      }
    }
    double rms = count == 0 ? 0 : Math.sqrt(sum / count);
    return rms < 1 ? 0 : (int) (20 * Math.log10(rms));
  }

  private void changeState(RecordState newState) {
    state = newState;
    mainHandler.post(() -> {
      if (stateListener != null) {
        stateListener.onStateChange(newState);
      }
    });
  }

  private void notifyError(String message) {
    Log.e(TAG, message);
    mainHandler.post(() -> {
      if (stateListener != null) {
        stateListener.onError(message);
      }
    });
  }

  private void notifySoundSize(int size) {
    mainHandler.post(() -> {
      if (soundSizeListener != null) {
        soundSizeListener.onSoundSize(size);
      }
    });
  }

  private static void join(Thread thread) {
    if (thread != null) {
      try {
        thread.join();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
  }
}
