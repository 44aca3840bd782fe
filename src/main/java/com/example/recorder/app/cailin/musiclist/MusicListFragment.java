/*
 * Shows one paged song list for the list id and ad flag passed in its arguments. initView builds a
 * XunfeiMusicPresenterImpl and a MusicAdapter, and loadData asks the presenter to refresh. The
 * presenter returns pages through showFirstPage and appendPage, which replace or extend the
 * adapter's rows. Scrolling to the end asks for the next page while the adapter still expects
 * more, and taps on row buttons are passed to the hosting RingBaseActivity.
 */
package com.example.recorder.app.cailin.musiclist;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.ixtatia.base.ui.base.BaseFragment;
import cn.ixtatia.base.ui.widget.loding.LoadMoreRecycleView;

import com.example.recorder.R;
import com.example.recorder.app.base.RingBaseActivity;
import com.example.recorder.app.cailin.music.MusicAdapter;
import com.example.recorder.bean.XunfeiMusicBean;

import app.recorder.presenter.xunfei.XunfeiMusicContract;
import app.recorder.presenter.xunfei.XunfeiMusicPresenterImpl;

import java.util.List;

public class MusicListFragment extends BaseFragment implements XunfeiMusicContract.XunfeiMusicView {
    public LoadMoreRecycleView recyclerView;
    public MusicAdapter adapter;
    public XunfeiMusicContract.XunfeiMusicPresenter presenter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_music_list;
    }


    @Override
    public void initView() {
        // Without arguments nothing is built, and the presenter, list view and adapter stay null.
        if (this.getArguments() == null) {
            return;
        }
        // These keys match the ones newInstance writes; a missing list id becomes "-1" and a
        // missing ad flag becomes false.
        String listId = this.getArguments().getString("list_id", "-1");
        presenter = new XunfeiMusicPresenterImpl(this, listId, this.getArguments().getBoolean("has_ad", false));
        recyclerView = rootView.findViewById(R.id.rv_music_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setOnLoadMoreListener(new LoadMoreRecycleView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The next page is requested only while the last page held 20 or more songs; after
                // a short or null page, later scroll events do nothing.
                if (adapter.hasMore()) {
                    presenter.loadMore();
                }
            }
        });
        // 更新动画时间设置为100ms
        if (recyclerView.getItemAnimator() != null) {
            recyclerView.getItemAnimator().setChangeDuration(100);
            recyclerView.getItemAnimator().setMoveDuration(100);
        }
        adapter = new MusicAdapter();
        recyclerView.setAdapter(adapter);
        // Each callback reaches the activity only when the host is a RingBaseActivity, and
        // otherwise the tap is dropped. Set ringtone and download differ only in the last flag
        // passed to restartDownload.
        adapter.setListener(new MusicAdapter.MusicActionListener() {
            @Override
            public void onSetRingtone(XunfeiMusicBean bean) {
                if (getActivity() instanceof RingBaseActivity) {
                    ((RingBaseActivity) getActivity()).restartDownload(bean, false, true);
                }
            }

            @Override
            public void onDownload(XunfeiMusicBean bean) {
                if (getActivity() instanceof RingBaseActivity) {
                    ((RingBaseActivity) getActivity()).restartDownload(bean, false, false);
                }
            }

            @Override
            public void onShare(XunfeiMusicBean bean) {
                if (getActivity() instanceof RingBaseActivity) {
                    ((RingBaseActivity) getActivity()).shareMusic(bean);
                }
            }

            @Override
            public void onOpenSetPage(XunfeiMusicBean bean) {
                if (getActivity() instanceof RingBaseActivity) {
                    ((RingBaseActivity) getActivity()).openMusicPage(bean);
                }
            }
        });
    }

    @Override
    public void loadData() {
        // The presenter answers through showFirstPage.
        presenter.refresh();
    }

    @Override
    public void refreshData() {

    }

    public static MusicListFragment newInstance(String listCode, boolean hasAd) {
        MusicListFragment fragment = new MusicListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("list_id", listCode);
        bundle.putBoolean("has_ad", hasAd);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void showFirstPage(List<XunfeiMusicBean> musicList) {
        // A first page replaces all rows and clears the selection.
        adapter.replaceData(musicList);
    }

    @Override
    public void appendPage(List<XunfeiMusicBean> musicList) {
        // A later page adds its rows after the existing ones and sets whether more pages are
        // expected.
        adapter.appendData(musicList);
    }

    @Override
    public void onDestroy() {
        if (null != presenter) {
            presenter.detach();
            presenter = null;
        }
        super.onDestroy();
    }
}
