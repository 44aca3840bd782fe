package app.folder;

import com.example.recorder.bean.FolderBean;

import java.util.List;

/**
 * Pairs the folder list view with the presenter that fills it.
 */
public class FolderContract {
    public interface FolderView extends c.a.a.c.a.b {
        void showFolders(List<FolderBean> list);
    }

    public interface FolderPresenter extends c.a.a.c.a.a {
        void loadFolders();
    }
}
