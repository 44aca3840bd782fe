/*
 * Rebuilds one reused bean list from the trash directory on each load. The files are sorted by
 * modification time and wrapped one bean per file, and the list is then passed to the view.
 */
package app.recorder.presenter.delete;

import com.example.recorder.app.LYApplication;
import com.example.recorder.bean.DeleteListBean;

import app.audio2.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists what lies in the trash directory, recordings and folders alike, newest first.
 */
public class DeletePresenterImpl implements DeleteContract.DeletePresenter {
    public DeleteContract.DeleteView view;
    public List<DeleteListBean> beans = new ArrayList<>();

    @Override
    public void onDetach() {
    }

    public DeletePresenterImpl(DeleteContract.DeleteView view) {
        this.view = view;
    }

    @Override
    public void loadFiles() {
        // Cleared first, so repeated loads do not pile up entries.
        beans.clear();
        // Copied into a list of its own so the sort below works on it; an empty directory gives an
        // empty list and the view still gets called.
        List<File> files = new ArrayList<>(com.blankj.utilcode.util.FileUtils.listFilesInDir(FileUtils.getDeleteDir(LYApplication.getInstance())));
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // b before a gives descending order: a file modified at 2000 comes before one
                // modified at 1000, and equal times keep their listed order.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (int i = 0; i < files.size(); i++) {
            DeleteListBean bean = new DeleteListBean();
            bean.setFile(files.get(i));
            beans.add(bean);
        }
        // The view gets this field's own list, which the next call clears.
        view.showFiles(beans);
    }
}
