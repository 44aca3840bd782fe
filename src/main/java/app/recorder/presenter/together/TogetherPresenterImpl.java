/*
 * Gathers the audio files of the recorder directory and of each entry in the folder directory,
 * sorts them newest first and wraps each with its duration in beans before handing that same list
 * to the view. Each loadItems call rebuilds the list; onDetach keeps the view.
 */
package app.recorder.presenter.together;

import android.content.Context;

import com.example.recorder.app.LYApplication;
import com.example.recorder.bean.TogetherBean;

import app.audio2.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the recordings that can be added to a mix or a splice: the mp3, wav, aac and m4a files of
 * the recorder directory and of each folder, newest first, each with its duration in ms.
 */
public class TogetherPresenterImpl implements TogetherContract.TogetherPresenter {
    public TogetherContract.TogetherView view;
    public List<TogetherBean> beans = new ArrayList<>();

    @Override
    public void onDetach() {
    }

    public TogetherPresenterImpl(TogetherContract.TogetherView view) {
        this.view = view;
    }

    @Override
    public void loadItems() {
        // The view gets this same list instance, so clearing it stops a repeated load from
        // doubling rows.
        beans.clear();
        Context context = LYApplication.getInstance();
        FileFilter audioFilter = new FileFilter() {
            @Override
            public boolean accept(File file) {
                String extension = FileUtils.getExtension(file.getName());
                // Extensions must match exactly, so a file named "a.MP3" is left out.
                return extension.equals("mp3") || extension.equals("wav") || extension.equals("aac") || extension.equals("m4a");
            }
        };
        List<File> files = new ArrayList<>(com.blankj.utilcode.util.FileUtils.listFilesInDirWithFilter(FileUtils.getRecorderDir(context), audioFilter));
        // Only files sitting directly inside each folder are read; deeper levels are not searched.
        for (File folder : com.blankj.utilcode.util.FileUtils.listFilesInDir(FileUtils.getFolderDir(context))) {
            files.addAll(com.blankj.utilcode.util.FileUtils.listFilesInDirWithFilter(folder, audioFilter));
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Comparing b before a puts the larger timestamp first: 2000 comes before 1000.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (int i = 0; i < files.size(); i++) {
            TogetherBean bean = new TogetherBean();
            bean.setFile(files.get(i));
            bean.setDurtion(FileUtils.getMediaDuration(files.get(i).getPath()));
            beans.add(bean);
        }
        view.showTogetherItems(beans);
    }
}
