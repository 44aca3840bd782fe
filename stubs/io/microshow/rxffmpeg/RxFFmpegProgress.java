package io.microshow.rxffmpeg;

/**
 * Stand-in for RxFFmpeg's RxFFmpegProgress (io.microshow:rxffmpeg): one progress report of a run;
 * state -100 means the run was cancelled.
 */
public class RxFFmpegProgress {

  public int state;
  public int progress;
  public long progressTime;

  public RxFFmpegProgress(int state, int progress, long progressTime) {
    this.state = state;
    this.progress = progress;
    this.progressTime = progressTime;
  }

  public RxFFmpegProgress(int state) {
    this(state, 0, 0);
  }
}
