/*
 * Asks ApiDataSource for the index and turns each category into one MusicListFragment and one
 * title. The fragment and title lists are fields, cleared and refilled on each success, so entry i
 * of each belongs to the same category. The subscription is kept so detach can dispose it before
 * the view is dropped.
 */
package app.recorder.presenter.musiclist;

import com.example.recorder.app.cailin.musiclist.MusicListFragment;
import com.example.recorder.bean.BaseListResponse;
import com.example.recorder.bean.IndexBean;
import com.example.recorder.data.ApiDataSource;
import com.example.recorder.data.GlobalDataRepository;
import com.example.recorder.data.PreferenceLocalDataSource;

import app.http.BaseObserver;
import app.rx.RxSchedulers;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the ring categories from the backend's index call and hands the view one list page and
 * one tab title per category.
 */
public class MusicListPresenterImpl implements MusicListContract.MusicListPresenter {
    public MusicListContract.MusicListView view;
    /**
     * Parallel to titles: the fragment at index i shows the category titled at index i.
     */
    public List<MusicListFragment> fragments = new ArrayList<>();
    public List<String> titles = new ArrayList<>();
    public Disposable disposable;

    public MusicListPresenterImpl(MusicListContract.MusicListView view) {
        this.view = view;
    }

    @Override
    public void loadMusicLists() {
        // Ad rows are asked for only where ads are shown at all (see MainFragment's banner).
        final boolean hasAd = "0".equals(PreferenceLocalDataSource.INSTANCE.getKeyUserVip())
                && GlobalDataRepository.INSTANCE.showAd();
        disposable = ApiDataSource.INSTANCE.getAppIndex()
                .compose(RxSchedulers.<BaseListResponse<IndexBean>>ioToMain())
                .subscribeWith(new BaseObserver<BaseListResponse<IndexBean>>() {
                    @Override
                    public void onSuccess(BaseListResponse<IndexBean> response) {
                        // Both lists are cleared together so a second load replaces the tabs
                        // rather than adding to them.
                        fragments.clear();
                        titles.clear();
                        for (IndexBean bean : response.getData()) {
                            fragments.add(MusicListFragment.newInstance(bean.getId(), hasAd));
                            titles.add(bean.getTitle());
                        }
                        // The view gets these fields themselves, so a later load changes what it
                        // holds.
                        view.showMusicLists(fragments, titles);
                    }

                    @Override
                    public void onBusinessError(String code, String msg) {
                        // On a business error only the message is shown; the lists keep their
                        // previous tabs.
                        view.showToast(msg);
                    }
                });
    }

    @Override
    public void onDetach() {
        // Both detach hooks share one path.
        detach();
    }

    @Override
    public void detach() {
        // Disposes only a live subscription, so calling detach twice, or before any load, is
        // harmless.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        view = null;
    }
}
