package app.recorder.presenter.xunfei;

import com.example.recorder.bean.BaseListResponse;
import com.example.recorder.bean.XunfeiMusicBean;
import com.example.recorder.data.ApiDataSource;

import app.http.BaseObserver;
import app.rx.RxSchedulers;

import io.reactivex.disposables.Disposable;

/**
 * Pages the tracks of one ring list through ApiDataSource.getMusicList (20 a page, pages counted
 * from 1). A failed page is handed on as null, which ends paging in the adapter.
 */
public class XunfeiMusicPresenterImpl implements XunfeiMusicContract.XunfeiMusicPresenter {
    public XunfeiMusicContract.XunfeiMusicView view;
    public String listId;
    /**
     * Kept for ad rows in the list; MusicAdapter has no ad row type, so none are added.
     */
    public boolean hasAd;
    public int page = 0;
    public boolean loading = false;
    public Disposable disposable;

    public XunfeiMusicPresenterImpl(XunfeiMusicContract.XunfeiMusicView view, String listId, boolean hasAd) {
        this.view = view;
        this.listId = listId;
        this.hasAd = hasAd;
    }

    @Override
    public void refresh() {
        loadPage(1);
    }

    @Override
    public void loadMore() {
        loadPage(page + 1);
    }

    private void loadPage(final int newPage) {
        // One request at a time, so a page is never appended twice.
        if (loading) {
            return;
        }
        loading = true;
        disposable = ApiDataSource.INSTANCE.getMusicList(listId, newPage)
                .compose(RxSchedulers.<BaseListResponse<XunfeiMusicBean>>ioToMain())
                .subscribeWith(new BaseObserver<BaseListResponse<XunfeiMusicBean>>() {
                    @Override
                    public void onSuccess(BaseListResponse<XunfeiMusicBean> response) {
                        loading = false;
                        page = newPage;
                        if (newPage == 1) {
                            view.showFirstPage(response.getData());
                        } else {
                            view.appendPage(response.getData());
                        }
                    }

                    @Override
                    public void onBusinessError(String code, String msg) {
                        loading = false;
                        view.showToast(msg);
                        view.appendPage(null);
                    }
                });
    }

    @Override
    public void onDetach() {
        detach();
    }

    @Override
    public void detach() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        view = null;
    }
}
