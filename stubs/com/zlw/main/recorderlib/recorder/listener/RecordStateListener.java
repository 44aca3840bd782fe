package com.zlw.main.recorderlib.recorder.listener;

import com.zlw.main.recorderlib.recorder.RecordHelper;

/** Stand-in for the zlw recorder library's RecordStateListener (com.zlw.main:recorderlib). */
public interface RecordStateListener {

  void onStateChange(RecordHelper.RecordState state);

  void onError(String error);
}
