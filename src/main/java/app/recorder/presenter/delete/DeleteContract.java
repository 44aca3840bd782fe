package app.recorder.presenter.delete;

import com.example.recorder.bean.DeleteListBean;

import java.util.List;

/**
 * Pairs the recycle bin view with the presenter that fills it.
 */
public class DeleteContract {

    public interface DeleteView extends c.a.a.c.a.b {
        void showFiles(List<DeleteListBean> list);
    }

    public interface DeletePresenter extends c.a.a.c.a.a {
        void loadFiles();
    }
}
