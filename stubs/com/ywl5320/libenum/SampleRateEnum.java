package com.ywl5320.libenum;

/** Stand-in for ywl5320 libmusic's SampleRateEnum; only the value the app uses. */
public enum SampleRateEnum {
  RATE_44100
}
