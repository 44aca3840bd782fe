package com.ywl5320.bean;

/** Stand-in for ywl5320 libmusic's TimeBean: playing position in whole seconds. */
public class TimeBean {

  private final int currSecs;

  public TimeBean(int currSecs) {
    this.currSecs = currSecs;
  }

  public int getCurrSecs() {
    return currSecs;
  }
}
