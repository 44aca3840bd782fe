package com.example.recorder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** Test helper: waits for work done on other threads (ffmpeg, network, timers) that posts to the main looper. */
public final class Waits {

  private Waits() {
  }

  /** Sleeps ms and runs the main looper, at most tries times, until done holds; says whether it does. */
  public static boolean until(int tries, long ms, BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < tries && !done.getAsBoolean(); i++) {
      Thread.sleep(ms);
      ShadowLooper.idleMainLooper();
    }
    return done.getAsBoolean();
  }

  /** As until, failing the test when done does not hold in time. */
  public static void waitFor(int tries, long ms, BooleanSupplier done) throws InterruptedException {
    assertTrue("timed out", until(tries, ms, done));
  }

  /** Runs the main looper until the condition holds, failing after timeoutMs. */
  public static void waitFor(long timeoutMs, Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + timeoutMs;
    while (true) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.call()) return;
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
      Thread.sleep(20);
    }
  }

  /** Collects what any thread throws uncaught while open; close puts the earlier handler back. */
  public static final class Crashes implements AutoCloseable {
    public final List<Throwable> thrown = new CopyOnWriteArrayList<>();
    private final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();

    public Crashes() {
      Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
    }

    @Override
    public void close() {
      Thread.setDefaultUncaughtExceptionHandler(before);
    }
  }
}
