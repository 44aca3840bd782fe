package app.audio;

import com.example.recorder.bean.AllRecorderBean;

import java.util.List;

/**
 * Pairs the audio file list view with the presenter that fills it.
 */
public class AudioFileContract {

    public interface AudioFileView extends c.a.a.c.a.b {
        void showAudioFiles(List<AllRecorderBean> list);
    }

    public interface AudioFilePresenter extends c.a.a.c.a.a {
        void loadAudioFiles(String folder);
    }
}
