package com.zlw.main.recorderlib;

import static com.example.recorder.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;

import com.example.recorder.AudioFiles;
import com.zlw.main.recorderlib.recorder.RecordConfig;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

/** Recording as the record screen drives it (after LYApplication.onCreate has run init): 44.1 kHz 16-bit stereo, start, pause, resume, stop. */
@RunWith(RobolectricTestRunner.class)
public class RecordManagerTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private final Microphone microphone = new Microphone();
  private File result;
  private int loudest;

  @After
  public void clearSource() {
    ShadowAudioRecord.clearSource();
  }

  @Test
  public void pausedRecordingBecomesOneWav() throws Exception {
    RecordManager manager = prepare(RecordConfig.RecordFormat.WAV);
    microphone.limit = 88200;
    manager.start();
    waitFor(400, 25, () -> microphone.delivered == 88200);
    manager.pause();
    manager.resume();
    microphone.limit = 176400;
    waitFor(400, 25, () -> microphone.delivered == 176400);
    manager.stop();
    waitFor(400, 25, () -> result != null);

    assertTrue(result.getName(), result.getName().matches("record_\\d{8}_\\d\\d_\\d\\d_\\d\\d\\.wav"));
    assertEquals(tmp.getRoot(), result.getParentFile());
    assertEquals(44 + 176400, result.length());
    assertEquals("pcm_s16le\n44100\n2", AudioFiles.probe(result, "stream=codec_name,sample_rate,channels"));
    assertEquals(1.0, AudioFiles.seconds(result), 0.001);
    assertTrue("sound size " + loudest, loudest > 60);
  }

  @Test
  public void mp3IsEncodedByFfmpeg() throws Exception {
    RecordManager manager = prepare(RecordConfig.RecordFormat.MP3);
    microphone.limit = 176400;
    manager.start();
    waitFor(400, 25, () -> microphone.delivered == 176400);
    manager.stop();
    waitFor(400, 25, () -> result != null);

    assertTrue(result.getName(), result.getName().endsWith(".mp3"));
    assertEquals("mp3", AudioFiles.probe(result, "stream=codec_name"));
    assertEquals(1.0, AudioFiles.seconds(result), 0.1);
    assertEquals(1, tmp.getRoot().list().length);
  }

  private RecordManager prepare(RecordConfig.RecordFormat format) {
    ShadowAudioRecord.setSource(microphone);
    RecordManager manager = RecordManager.getInstance();
    manager.changeRecordDir(tmp.getRoot().getPath() + "/");
    manager.changeFormat(format);
    manager.changeRecordConfig(manager.getRecordConfig().setSampleRate(44100));
    manager.changeRecordConfig(manager.getRecordConfig().setEncodingConfig(AudioFormat.ENCODING_PCM_16BIT));
    manager.changeRecordConfig(manager.getRecordConfig().setChannelConfig(AudioFormat.CHANNEL_IN_STEREO));
    manager.setRecordResultListener(file -> result = file);
    manager.setRecordSoundSizeListener(size -> loudest = Math.max(loudest, size));
    return manager;
  }

  /** 16-bit stereo 441 Hz tone, up to limit bytes; past that it waits like a device does. */
  private static class Microphone implements ShadowAudioRecord.AudioRecordSource {
    volatile int limit;
    volatile int delivered;

    @Override
    public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
      int n = Math.min(size, limit - delivered);
      if (n <= 0) {
        try {
          Thread.sleep(5);
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
        return 0;
      }
      for (int i = 0; i < n; i++) {
        int p = delivered + i;
        short s = (short) (10000 * Math.sin(2 * Math.PI * 441 * (p / 4) / 44100.0));
        data[offset + i] = (byte) (p % 2 == 0 ? s : s >> 8);
      }
      delivered += n;
      return n;
    }
  }
}
