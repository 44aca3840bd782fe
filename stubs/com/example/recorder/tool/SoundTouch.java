package com.example.recorder.tool;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the app's SoundTouch binding (a JNI wrapper of the native SoundTouch library,
 * libsoundtouch.so, which can't be had): changes the pitch of a WAV by a ratio and keeps its
 * duration, done by the system's ffmpeg with its rubberband filter.
 */
public class SoundTouch {

  private static volatile String errorString = "";

  private float pitch = 1.0f;

  /** Pitch ratio: 1.0 leaves the pitch, 2.0 is an octave up, 0.5 an octave down. */
  public void setPitch(float pitch) {
    this.pitch = pitch;
  }

  /** Writes outFile as a 16-bit WAV; returns 0 on success, else non-zero (see getErrorString). */
  public int processFile(String inFile, String outFile) {
    ProcessBuilder builder = new ProcessBuilder("ffmpeg", "-nostdin", "-y", "-v", "error", "-i", inFile,
        "-af", "rubberband=pitch=" + pitch, "-c:a", "pcm_s16le", outFile).redirectErrorStream(true);
    try {
      Process process = builder.start();
      String output;
      try (InputStream in = process.getInputStream()) {
        output = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
      }
      int code = process.waitFor();
      if (code != 0) {
        errorString = output.isEmpty() ? "ffmpeg exited with " + code : output;
      }
      return code;
    } catch (IOException e) {
      errorString = e.getMessage();
      return -1;
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      errorString = "interrupted";
      return -1;
    }
  }

  public static String getErrorString() {
    return errorString;
  }
}
