package com.ywl5320.listener;

/** Stand-in for ywl5320 libmusic's OnCompleteListener. */
public interface OnCompleteListener {

  void onComplete();
}
