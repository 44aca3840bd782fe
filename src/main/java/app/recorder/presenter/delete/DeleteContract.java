package app.recorder.presenter.delete;

import com.example.recorder.bean.DeleteListBean;

import java.util.List;

/**
 * Pairs the recycle bin view with the presenter that fills it.
 */
public class DeleteContract {

    public interface DeleteView extends cn.ixtatia.base.ui.base.BaseView {
        void showFiles(List<DeleteListBean> list);
    }

    public interface DeletePresenter extends cn.ixtatia.base.ui.base.BasePresenter {
        void loadFiles();
    }
}
