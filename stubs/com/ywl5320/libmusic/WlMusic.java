package com.ywl5320.libmusic;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ywl5320.bean.TimeBean;
import com.ywl5320.libenum.MuteEnum;
import com.ywl5320.libenum.SampleRateEnum;
import com.ywl5320.listener.OnCompleteListener;
import com.ywl5320.listener.OnInfoListener;
import com.ywl5320.listener.OnPreparedListener;

import java.io.IOException;

/**
 * Stand-in for ywl5320 libmusic's WlMusic (an FFmpeg + OpenSL ES player that no registry serves):
 * a preview player over android.media.MediaPlayer with looping, volume, speed and pitch (speed and
 * pitch from API 23), reporting prepared, complete and the position once a second.
 */
public class WlMusic {

  private static final String TAG = "WlMusic";
  private static WlMusic instance;

  private final Handler handler = new Handler(Looper.getMainLooper());
  private MediaPlayer player;
  private String source;
  private boolean playCircle;
  private float volume = 1.0f;
  private float speed = 1.0f;
  private float pitch = 1.0f;
  private OnPreparedListener onPreparedListener;
  private OnCompleteListener onCompleteListener;
  private OnInfoListener onInfoListener;

  private final Runnable infoTask = new Runnable() {
    @Override
    public void run() {
      if (player != null && player.isPlaying()) {
        if (onInfoListener != null) {
          onInfoListener.onInfo(new TimeBean(player.getCurrentPosition() / 1000));
        }
        handler.postDelayed(this, 1000);
      }
    }
  };

  public static synchronized WlMusic getInstance() {
    if (instance == null) {
      instance = new WlMusic();
    }
    return instance;
  }

  public void setSource(String source) {
    this.source = source;
  }

  /** The library's PCM data and decibel callbacks; no listener for them exists here. */
  public void setCallBackPcmData(boolean callBackPcmData) {
  }

  public void setShowPCMDB(boolean showPCMDB) {
  }

  /** The PCM callback's resampling rate; playback keeps the file's own rate. */
  public void setConvertSampleRate(SampleRateEnum rate) {
  }

  public void setPlayCircle(boolean playCircle) {
    this.playCircle = playCircle;
  }

  /** Volume in percent (0..100). */
  public void setVolume(int percent) {
    volume = percent / 100f;
    if (player != null) {
      player.setVolume(volume, volume);
    }
  }

  /** MUTE_CENTER plays both channels. */
  public void setMute(MuteEnum mute) {
    setVolume(Math.round(volume * 100));
  }

  public void setPlaySpeed(float speed) {
    this.speed = speed;
  }

  public void setPlayPitch(float pitch) {
    this.pitch = pitch;
  }

  public void setOnPreparedListener(OnPreparedListener listener) {
    onPreparedListener = listener;
  }

  public void setOnCompleteListener(OnCompleteListener listener) {
    onCompleteListener = listener;
  }

  public void setOnInfoListener(OnInfoListener listener) {
    onInfoListener = listener;
  }

  /** Prepares the source asynchronously; onPrepared follows on the main thread. */
  public void prePared() {
    release();
    player = new MediaPlayer();
    player.setLooping(playCircle);
    player.setVolume(volume, volume);
    player.setOnPreparedListener(mp -> {
      if (onPreparedListener != null) {
        onPreparedListener.onPrepared();
      }
    });
    player.setOnCompletionListener(mp -> {
      if (onCompleteListener != null) {
        onCompleteListener.onComplete();
      }
    });
    try {
      player.setDataSource(source);
      player.prepareAsync();
    } catch (IOException | RuntimeException e) {
      Log.e(TAG, "prepare " + source, e);
      release();
    }
  }

  public void start() {
    if (player == null) {
      return;
    }
    player.start();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      player.setPlaybackParams(new PlaybackParams().setSpeed(speed).setPitch(pitch));
    }
    handler.removeCallbacks(infoTask);
    handler.post(infoTask);
  }

  public void stop() {
    release();
  }

  private void release() {
    handler.removeCallbacks(infoTask);
    if (player != null) {
      player.release();
      player = null;
    }
  }
}
