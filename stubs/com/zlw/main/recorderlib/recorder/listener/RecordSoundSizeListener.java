package com.zlw.main.recorderlib.recorder.listener;

/** Stand-in for the zlw recorder library's RecordSoundSizeListener: loudness in dB (0..~90). */
public interface RecordSoundSizeListener {

  void onSoundSize(int soundSize);
}
