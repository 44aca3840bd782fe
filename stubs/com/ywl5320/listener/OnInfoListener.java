package com.ywl5320.listener;

import com.ywl5320.bean.TimeBean;

/** Stand-in for ywl5320 libmusic's OnInfoListener: the playing position, about once a second. */
public interface OnInfoListener {

  void onInfo(TimeBean timeBean);
}
