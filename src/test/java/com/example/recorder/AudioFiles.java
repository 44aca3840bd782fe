package com.example.recorder;

import android.media.MediaFormat;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import app.audio2.FileUtils;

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

  /** Duration in seconds as ffprobe reads it. */
  public static double seconds(File file) throws IOException, InterruptedException {
    return Double.parseDouble(probe(file, "format=duration"));
  }

  /** Mono 16-bit samples of the file at 8 kHz, for loudness checks. */
  public static short[] samples(File file) throws IOException {
    byte[] b = run("ffmpeg", "-v", "error", "-i", file.getPath(), "-f", "s16le", "-ac", "1", "-ar", "8000", "-");
    short[] s = new short[b.length / 2];
    for (int i = 0; i < s.length; i++) s[i] = (short) ((b[2 * i] & 0xff) | (b[2 * i + 1] << 8));
    return s;
  }

  /** What ffmpeg/ffprobe writes to stdout; fails when it exits with an error. */
  public static byte[] run(String... command) throws IOException {
    Process p = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
    byte[] out = p.getInputStream().readAllBytes();
    try {
      if (p.waitFor() != 0) throw new IOException(String.join(" ", command) + " failed");
    } catch (InterruptedException e) {
      throw new IOException(e);
    }
    return out;
  }

  /** What the device would report for downloads of the next 20 seconds (named after the second they are written). */
  public static void expectDownloads(long durationUs) {
    String dir = FileUtils.getRecorderDir(RuntimeEnvironment.getApplication());
    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.SIMPLIFIED_CHINESE);
    MediaFormat mp3 = MediaFormat.createAudioFormat("audio/mpeg", 44100, 1);
    mp3.setLong(MediaFormat.KEY_DURATION, durationUs);
    for (int s = 0; s < 20; s++) {
      String name = "导入_" + format.format(System.currentTimeMillis() + s * 1000L) + ".mp3";
      ShadowMediaExtractor.addTrack(DataSource.toDataSource(new File(dir, name).getAbsolutePath()), mp3, new byte[4410]);
    }
  }
}
