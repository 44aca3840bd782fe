/*
 * Connects the all-recordings view to AudioFileScanner. The constructor wraps the view in an
 * AudioFileView that forwards each scanned list, and loadRecorders starts a scan of the recorder
 * directory.
 */
package app.recorder.presenter.allrecorder;

import com.example.recorder.app.LYApplication;
import com.example.recorder.bean.AllRecorderBean;

import app.audio.AudioFileContract;
import app.audio.AudioFileScanner;
import app.audio2.FileUtils;

import java.util.List;

/**
 * Lists the recorder directory (recordings, imports, downloads) through AudioFileScanner: the
 * audio files newest first, with size and duration.
 */
public class AllRecorderPresenterImpl implements AllRecorderContract.AllRecorderPresenter {
    public AudioFileScanner scanner;

    @Override
    public void onDetach() {
    }

    public AllRecorderPresenterImpl(final AllRecorderContract.AllRecorderView view) {
        scanner = new AudioFileScanner(new AudioFileContract.AudioFileView() {
            @Override
            public void showAudioFiles(List<AllRecorderBean> list) {
                // The scanned list reaches the view unchanged.
                view.showRecorders(list);
            }
        });
    }

    @Override
    public void loadRecorders() {
        // The directory is resolved on every call, from the application instance.
        scanner.loadAudioFiles(FileUtils.getRecorderDir(LYApplication.getInstance()));
    }
}
