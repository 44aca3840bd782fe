package com.ywl5320.libenum;

/** Stand-in for ywl5320 libmusic's MuteEnum (channel selection); only the value the app uses. */
public enum MuteEnum {
  MUTE_CENTER
}
