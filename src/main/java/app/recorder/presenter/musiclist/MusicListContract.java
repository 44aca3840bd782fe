package app.recorder.presenter.musiclist;

import com.example.recorder.app.cailin.musiclist.MusicListFragment;

import java.util.List;

/**
 * Pairs the ringtone tab pager with the presenter that builds one page per category.
 */
public class MusicListContract {

    public interface MusicListView extends cn.ixtatia.base.ui.base.BaseView {
        void showMusicLists(List<MusicListFragment> fragments, List<String> titles);

        void showToast(String msg);
    }

    public interface MusicListPresenter extends cn.ixtatia.base.ui.base.BasePresenter {
        void loadMusicLists();

        void detach();
    }
}
