/*
 * Pairs a view that receives a list of recorder beans with a presenter that loads them for a
 * folder path.
 */
package app.audio;

import com.example.recorder.bean.AllRecorderBean;

import java.util.List;

public class AudioFileContract {

    public interface AudioFileView extends cn.ixtatia.base.ui.base.BaseView {
        void showAudioFiles(List<AllRecorderBean> list);
    }

    public interface AudioFilePresenter extends cn.ixtatia.base.ui.base.BasePresenter {
        void loadAudioFiles(String folder);
    }
}
