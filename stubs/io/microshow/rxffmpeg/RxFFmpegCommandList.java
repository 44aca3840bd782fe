package io.microshow.rxffmpeg;

import java.util.ArrayList;

/**
 * Stand-in for RxFFmpeg's RxFFmpegCommandList (io.microshow:rxffmpeg, not served by any registry):
 * an argument list that starts with "ffmpeg", "-y", as the library's does.
 */
public class RxFFmpegCommandList extends ArrayList<String> {

  public RxFFmpegCommandList() {
    add("ffmpeg");
    add("-y");
  }

  public RxFFmpegCommandList append(String s) {
    add(s);
    return this;
  }

  public String[] build() {
    return toArray(new String[0]);
  }
}
