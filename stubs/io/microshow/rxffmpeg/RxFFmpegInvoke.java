package io.microshow.rxffmpeg;

import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Stand-in for RxFFmpeg's RxFFmpegInvoke (io.microshow:rxffmpeg, a native FFmpeg build that no
 * registry serves). Runs the system's ffmpeg binary with the same arguments (argv[0] is dropped,
 * as the native main does), reports progress from ffmpeg's "Duration:"/"time=" output and
 * delivers the results on the main thread.
 */
public class RxFFmpegInvoke {

  private static final String TAG = "RxFFmpegInvoke";
  private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
  private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
  private static volatile RxFFmpegInvoke instance;

  private volatile boolean debug;

  public static RxFFmpegInvoke getInstance() {
    if (instance == null) {
      synchronized (RxFFmpegInvoke.class) {
        if (instance == null) {
          instance = new RxFFmpegInvoke();
        }
      }
    }
    return instance;
  }

  public void setDebug(boolean debug) {
    this.debug = debug;
  }

  /** Runs the command on an io thread; onNext/onComplete/onError arrive on the main thread. */
  public Flowable<RxFFmpegProgress> runCommandRxJava(final String[] command) {
    return Flowable.<RxFFmpegProgress>create(emitter -> {
      try {
        run(command, emitter);
        emitter.onComplete();
      } catch (IOException e) {
        emitter.tryOnError(new Throwable(e.getMessage()));
      }
    }, BackpressureStrategy.BUFFER)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
  }

  /** Runs the command on the calling thread and returns ffmpeg's exit code (-1 if it can't run). */
  public int runFFmpegCmd(String[] command) {
    try {
      run(command, null);
      return 0;
    } catch (ExitException e) {
      return e.code;
    } catch (IOException e) {
      return -1;
    }
  }

  private void run(String[] command, FlowableEmitter<RxFFmpegProgress> emitter) throws IOException {
    if (command == null || command.length < 2) {
      throw new IOException("ffmpeg: no arguments");
    }
    List<String> args = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin"));
    args.addAll(Arrays.asList(command).subList(1, command.length));
    if (debug) {
      Log.d(TAG, String.join(" ", args));
    }
    // Unlike the library, which runs its own bundled FFmpeg build in-process, this stub starts
    // whatever "ffmpeg" the system path resolves. If no binary is found, start throws IOException,
    // which runFFmpegCmd turns into -1 and runCommandRxJava into onError.
    Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
    if (emitter != null) {
      emitter.setCancellable(process::destroy);
    }
    ArrayDeque<String> tail = new ArrayDeque<>();
    long duration = 0;
    StringBuilder line = new StringBuilder();
    try (Reader in = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)) {
      for (int c = in.read(); c != -1 || line.length() > 0; c = in.read()) {
        if (c != -1 && c != '\r' && c != '\n') {
          line.append((char) c);
          continue;
        }
        String text = line.toString().trim();
        line.setLength(0);
        if (text.isEmpty()) {
          continue;
        }
        if (debug) {
          Log.d(TAG, text);
        }
        tail.addLast(text);
        if (tail.size() > 3) {
          tail.removeFirst();
        }
        Matcher d = DURATION.matcher(text);
        if (duration == 0 && d.find()) {
          duration = micros(d);
        }
        Matcher t = TIME.matcher(text);
        if (emitter != null && t.find()) {
          long time = micros(t);
          // Progress here comes from parsing ffmpeg's text output. With "Duration: 00:01:00.00"
          // (60,000,000 µs) and "time=00:00:15.00" (15,000,000 µs), the result is
          // 15,000,000*100/60,000,000 = 25. Without a Duration line it stays 0.
          int progress = duration > 0 ? (int) Math.min(100, time * 100 / duration) : 0;
          emitter.onNext(new RxFFmpegProgress(100, progress, time));
        }
      }
    }
    int code;
    try {
      code = process.waitFor();
    } catch (InterruptedException e) {
      process.destroy();
      Thread.currentThread().interrupt();
      throw new IOException("ffmpeg: interrupted");
    }
    if (code != 0) {
      throw new ExitException(code, String.join("\n", tail));
    }
  }

  private static long micros(Matcher m) {
    double seconds = Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60
        + Double.parseDouble(m.group(3));
    return (long) (seconds * 1000000);
  }

  private static class ExitException extends IOException {
    final int code;

    ExitException(int code, String message) {
      super(message.isEmpty() ? "ffmpeg exited with " + code : message);
      this.code = code;
    }
  }
}
