package com.example.recorder.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.example.recorder.AudioFiles;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The pitch save of the music edit page: SoundTouch.processFile on a WAV. */
public class SoundTouchTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void pitchChangesAndDurationStays() throws Exception {
    File in = AudioFiles.sine(tmp.newFile("in.wav"), 2, 440);
    File out = new File(tmp.getRoot(), "out.wav");
    SoundTouch soundTouch = new SoundTouch();
    soundTouch.setPitch(1.5f);

    assertEquals(0, soundTouch.processFile(in.getPath(), out.getPath()));
    assertEquals(2.0, AudioFiles.seconds(out), 0.05);
    assertEquals(660, frequency(out), 660 * 0.03);
  }

  @Test
  public void missingInputFailsWithReason() throws Exception {
    SoundTouch soundTouch = new SoundTouch();
    soundTouch.setPitch(0.8f);

    assertNotEquals(0, soundTouch.processFile(new File(tmp.getRoot(), "none.wav").getPath(),
        new File(tmp.getRoot(), "out.wav").getPath()));
    assertTrue(SoundTouch.getErrorString(), SoundTouch.getErrorString().contains("No such file"));
  }

  /** Tone frequency of a 16-bit mono 44.1 kHz WAV, from upward zero crossings of its middle second. */
  private static double frequency(File wav) throws Exception {
    ByteBuffer pcm = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
    int from = (int) (44 + 44100 * 0.5 * 2);
    int crossings = 0;
    for (int i = from; i < from + 44100 * 2; i += 2) {
      if (pcm.getShort(i) < 0 && pcm.getShort(i + 2) >= 0) {
        crossings++;
      }
    }
    return crossings;
  }
}
