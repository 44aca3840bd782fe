package app.recorder.presenter.xunfei;

import com.example.recorder.bean.XunfeiMusicBean;

import java.util.List;

/**
 * Pairs one ringtone list page with the presenter that pages its tracks.
 */
public class XunfeiMusicContract {

    public interface XunfeiMusicView extends c.a.a.c.a.b {
        void showFirstPage(List<XunfeiMusicBean> musicList);

        void appendPage(List<XunfeiMusicBean> musicList);

        void showToast(String msg);
    }

    public interface XunfeiMusicPresenter extends c.a.a.c.a.a {
        void refresh();

        void loadMore();

        void detach();
    }
}
