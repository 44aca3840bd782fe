package app.audio;

import com.example.recorder.bean.AllRecorderBean;

import app.audio2.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the mp3, wav, aac and m4a files of one folder, sorted by last-modified time, newest first, with size and
 * duration, for the view.
 */
public class AudioFileScanner implements AudioFileContract.AudioFilePresenter {
    public AudioFileContract.AudioFileView view;
    public List<File> files = new ArrayList<>();
    public List<AllRecorderBean> beans = new ArrayList<>();
    @Override
    public void onDetach() {
    }

    public AudioFileScanner(AudioFileContract.AudioFileView view) {
        this.view = view;
    }
    @Override
    public void loadAudioFiles(String folder) {
        files.clear();
        beans.clear();
        files = com.blankj.utilcode.util.FileUtils.listFilesInDirWithFilter(folder, new FileFilter() {
            @Override
            public boolean accept(File file) {
                String extension = FileUtils.getExtension(file.getName());
                // Only these four extensions are kept, compared exactly as getExtension returns
                // them.
                if (!(extension.equals("mp3") || extension.equals("wav") || extension.equals("aac") || extension.equals("m4a"))) {
                    return false;
                }
                return true;
            }
        });
        int size = files.size();
        List<File> sorted = new ArrayList<>();
        // Selection sort: each pass moves the file with the latest last-modified time to the result
        for (int i = 0; i < size; i++) {
            // Each pass removes one file, so the list is never empty here; with no files the outer
            // loop never runs.
            File newest = files.get(0);
            for (int k = 0; k < files.size() - 1; k++) {
                // Ties replace the current pick, so among equal last-modified times the last one in the
                // list is taken.
                if (com.blankj.utilcode.util.FileUtils.getFileLastModified(newest) > com.blankj.utilcode.util.FileUtils.getFileLastModified(files.get(k + 1))) {
                    continue;
                } else {
                    newest = files.get(k + 1);
                }
            }
            if (files.size() == 1) {
                newest = files.get(0);
            }
            files.remove(newest);
            sorted.add(newest);
        }
        files.clear();
        files.addAll(sorted);
        for (int i = 0; i < files.size(); i++) {
            AllRecorderBean allRecorderBean = new AllRecorderBean();
            allRecorderBean.setFile(files.get(i));
            allRecorderBean.setSize(FileUtils.getFileSizeInUnit(files.get(i).getPath(), FileUtils.UNIT_MB));
            allRecorderBean.setDurtion(FileUtils.getMediaDuration(files.get(i).getPath()));
            beans.add(allRecorderBean);
        }
        // The view gets this field's own list, which the next call clears.
        view.showAudioFiles(beans);
    }

}
