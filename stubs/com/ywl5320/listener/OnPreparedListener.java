package com.ywl5320.listener;

/** Stand-in for ywl5320 libmusic's OnPreparedListener. */
public interface OnPreparedListener {

  void onPrepared();
}
