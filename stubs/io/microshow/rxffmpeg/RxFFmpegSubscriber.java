package io.microshow.rxffmpeg;

import io.reactivex.subscribers.DisposableSubscriber;

/**
 * Stand-in for RxFFmpeg's RxFFmpegSubscriber (io.microshow:rxffmpeg): turns the Flowable of
 * {@link RxFFmpegInvoke#runCommandRxJava(String[])} into finish/progress/cancel/error callbacks.
 */
public abstract class RxFFmpegSubscriber extends DisposableSubscriber<RxFFmpegProgress> {

  public abstract void onFinish();

  public abstract void onProgress(int progress, long progressTime);

  public abstract void onCancel();

  public abstract void onError(String message);

  @Override
  public void onNext(RxFFmpegProgress p) {
    if (p.state == -100) {
      onCancel();
    } else {
      onProgress(p.progress, p.progressTime);
    }
  }

  @Override
  public void onError(Throwable t) {
    onError(t.getMessage());
  }

  @Override
  public void onComplete() {
    onFinish();
  }
}
