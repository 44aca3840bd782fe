package com.example.recorder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Test helper: makes audio files with the host's ffmpeg and reads their properties with ffprobe. */
public final class AudioFiles {

  private AudioFiles() {
  }

  /** Writes a sine tone of the given length and frequency as 16-bit mono 44.1 kHz (by extension). */
  public static File sine(File out, double seconds, int frequency) throws IOException, InterruptedException {
    Process p = new ProcessBuilder("ffmpeg", "-nostdin", "-y", "-v", "error", "-f", "lavfi", "-i",
        "sine=frequency=" + frequency + ":duration=" + seconds, "-ar", "44100", out.getPath())
        .redirectErrorStream(true).start();
    p.getInputStream().readAllBytes();
    if (p.waitFor() != 0) {
      throw new IOException("ffmpeg could not write " + out);
    }
    return out;
  }

  /** One ffprobe value, e.g. probe(f, "format=duration") or probe(f, "stream=codec_name"). */
  public static String probe(File file, String entry) throws IOException, InterruptedException {
    Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entry, "-of",
        "default=nw=1:nk=1", file.getPath()).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
    p.waitFor();
    return out;
  }
}
