package app.audio2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.example.recorder.AudioFiles;
import com.example.recorder.Waits;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A format conversion (FfmpegCommands.convertCommand) run through RxFFmpeg as the app's screens do it. */
@RunWith(RobolectricTestRunner.class)
public class FfmpegRunTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void conversionFinishesOnMainThread() throws Exception {
    File wav = AudioFiles.sine(tmp.newFile("in.wav"), 1, 440);
    File mp3 = new File(tmp.getRoot(), "转换_in.mp3");

    Result result = run(FfmpegCommands.convertCommand(wav.getPath(), mp3.getPath()));

    assertNull(result.error);
    assertTrue(result.finished && result.onMain);
    assertTrue(result.progress >= 90);
    assertEquals("mp3", AudioFiles.probe(mp3, "stream=codec_name"));
    assertEquals(1.0, AudioFiles.seconds(mp3), 0.1);
  }

  @Test
  public void badInputReachesOnError() throws Exception {
    File missing = new File(tmp.getRoot(), "missing.wav");

    Result result = run(FfmpegCommands.convertCommand(missing.getPath(), new File(tmp.getRoot(), "out.mp3").getPath()));

    assertTrue(result.error, result.error.contains("No such file or directory"));
    assertFalse(result.finished);
  }

  private static Result run(String[] command) throws InterruptedException {
    Result result = new Result();
    RxFFmpegInvoke.getInstance().runCommandRxJava(command).subscribe(result);
    Waits.until(600, 50, () -> result.finished || result.error != null);
    return result;
  }

  private static class Result extends RxFFmpegSubscriber {
    boolean finished;
    boolean onMain;
    int progress;
    String error;

    @Override
    public void onFinish() {
      onMain = Looper.myLooper() == Looper.getMainLooper();
      finished = true;
    }

    @Override
    public void onProgress(int progress, long progressTime) {
      this.progress = progress;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError(String message) {
      error = message;
    }
  }
}
