package app.recorder.presenter.allrecorder;

import com.example.recorder.bean.AllRecorderBean;

import java.util.List;

/**
 * Pairs the all-recordings view with the presenter that fills it.
 */
public class AllRecorderContract {

    public interface AllRecorderView extends cn.ixtatia.base.ui.base.BaseView {
        void showRecorders(List<AllRecorderBean> list);
    }

    public interface AllRecorderPresenter extends cn.ixtatia.base.ui.base.BasePresenter {
        void loadRecorders();
    }
}
