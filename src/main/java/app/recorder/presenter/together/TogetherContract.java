package app.recorder.presenter.together;

import com.example.recorder.bean.TogetherBean;

import java.util.List;

/**
 * Pairs the add-track list view with the presenter that fills it.
 */
public class TogetherContract {

    public interface TogetherView extends cn.ixtatia.base.ui.base.BaseView {
        void showTogetherItems(List<TogetherBean> list);
    }

    public interface TogetherPresenter extends cn.ixtatia.base.ui.base.BasePresenter {
        void loadItems();
    }
}
