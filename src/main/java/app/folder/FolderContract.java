/*
 * Pairs a folder view that receives a list of folder beans with a presenter that loads them.
 */
package app.folder;

import com.example.recorder.bean.FolderBean;

import java.util.List;

public class FolderContract {
    public interface FolderView extends cn.ixtatia.base.ui.base.BaseView {
        void showFolders(List<FolderBean> list);
    }

    public interface FolderPresenter extends cn.ixtatia.base.ui.base.BasePresenter {
        void loadFolders();
    }
}
