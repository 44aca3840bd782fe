package app.recorder.presenter.xunfei;

import com.example.recorder.bean.XunfeiMusicBean;

import java.util.List;

/**
 * Pairs one ringtone list page with the presenter that pages its tracks.
 */
public class XunfeiMusicContract {

    public interface XunfeiMusicView extends cn.ixtatia.base.ui.base.BaseView {
        void showFirstPage(List<XunfeiMusicBean> musicList);

        void appendPage(List<XunfeiMusicBean> musicList);

        void showToast(String msg);
    }

    public interface XunfeiMusicPresenter extends cn.ixtatia.base.ui.base.BasePresenter {
        void refresh();

        void loadMore();

        void detach();
    }
}
