package app.folder;

import com.example.recorder.app.LYApplication;
import com.example.recorder.bean.FolderBean;

import app.audio2.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the folder list sorted by last-modified time, newest first, with each folder's summed file sizes, and
 * hands it to the view.
 */
public class FolderLoader implements FolderContract.FolderPresenter {
    public FolderContract.FolderView view;
    public List<File> files = new ArrayList<>();
    public List<FolderBean> folders = new ArrayList<>();
    @Override
    public void onDetach() {
    }

    public FolderLoader(FolderContract.FolderView view) {
        this.view = view;
    }
    @Override
    public void loadFolders() {
        files.clear();
        folders.clear();
        files = com.blankj.utilcode.util.FileUtils.listFilesInDir(FileUtils.getFolderDir(LYApplication.getInstance()));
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
            double folderSize = 0;
            List<File> folderFiles = new ArrayList<>();
            folderFiles.addAll(com.blankj.utilcode.util.FileUtils.listFilesInDir(files.get(i)));
            for (int k = 0; k < folderFiles.size(); k++) {
                folderSize += FileUtils.getFileSizeInUnit(folderFiles.get(k).getPath(), FileUtils.UNIT_MB);
            }
            FolderBean folderBean = new FolderBean();
            folderBean.setFile(files.get(i));
            folderBean.setSize(folderSize);
            folders.add(folderBean);
        }
        // The view gets this field's own list, which the next call clears.
        view.showFolders(folders);
    }

}
