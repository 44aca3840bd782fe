/*
 * Runs a pull-to-refresh list screen. initView wires the refresh layout and a vertically laid out
 * recycler view fed by createAdapter. It then sends a pull at the top of the list to reloadList,
 * and a scroll to the list's end to loadMore, but only while canLoadMore allows it. Subclasses
 * report load results back through setEmptyState, which swaps between the no-data view in
 * container and the list, and through stopRefresh, which ends the refresh animation.
 */
package com.example.recorder.app.base;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.ixtatia.base.ui.widget.loding.LoadMoreRecycleView;

import com.example.recorder.R;
import com.example.recorder.widget.LayoutDecoration;
import com.example.recorder.widget.LyPtrFrameLayout;

import app.audio2.ViewHelper;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * Subclasses supply the adapter and the refresh and load-more hooks; reloadList serves
 * pull-to-refresh, reload and the no-data retry tap.
 */
public abstract class BaseHomeListFragment extends LyShowAdFragment {
    public FrameLayout container;
    public LyPtrFrameLayout refreshLayout;
    public LoadMoreRecycleView recyclerView;
    public LinearLayoutManager layoutManager;
    /**
     * Read only in initView, so setShowDivider has an effect only if called before the view is
     * built. True adds item spacing and a white list background.
     */
    public boolean showDivider = false;


    public abstract RecyclerView.Adapter createAdapter();

    public abstract void loadMore();

    public abstract void reloadList();

    public void setRefreshEnabled(boolean enabled) {

        if (refreshLayout != null) {
            refreshLayout.setEnabled(enabled);
        }
    }

    /**
     * An empty result shows the no-data view and disables the pull, which leaves its retry tap as
     * the way to reload. A non-empty result removes every view from container and re-enables the
     * pull.
     */
    public void setEmptyState(boolean isEmpty) {

        if (isEmpty) {
            showNoDataView();
            setRefreshEnabled(false);
        } else {
            clearContainer();
            setRefreshEnabled(true);

        }
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_news;
    }

    @Override
    public void loadData() {


    }

    @Override
    public void refreshData() {

    }

    @Override
    public void initView() {
        container = rootView.findViewById(R.id.container);
        refreshLayout = rootView.findViewById(R.id.ptr_view);
        refreshLayout.setPtrHandler(new PtrHandler() {

            // Pull-to-refresh only starts when the list is at its top.
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return ViewHelper.isAtTop(recyclerView);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                reloadList();
            }
        });

        // Keeps horizontal drags from being taken as a pull-to-refresh gesture.
        refreshLayout.disableWhenHorizontalMove(true);
        recyclerView = rootView.findViewById(R.id.rv_news);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnLoadMoreListener(new LoadMoreRecycleView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {


                // The base canLoadMore returns false, so loadMore never runs unless a subclass
                // overrides canLoadMore.
                if (canLoadMore()) {
                    loadMore();
                }

            }
        });
        if (showDivider) {
            recyclerView.addItemDecoration(new LayoutDecoration(0, 10, getContext()));
            recyclerView.setBackgroundResource(android.R.color.white);
        }

        recyclerView.setAdapter(createAdapter());


    }

    public void reload() {
        reloadList();
    }


    public void clearContainer() {
        if (container != null) {
            container.removeAllViews();
        }
    }

    /**
     * Calls refreshComplete only while a refresh is running, so it is harmless to call after loads
     * that no pull started.
     */
    public void stopRefresh() {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.refreshComplete();
        }
    }


    public boolean canLoadMore() {
        return false;
    }


    public void showNoDataView() {
        if (container != null) {

            // Inflates a new no-data view and adds it to container on each call.
            View viewError = LayoutInflater.from(getContext()).inflate(R.layout.view_no_data, container, false);
            View retry = viewError.findViewById(R.id.iv_no_data);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reloadList();
                }
            });
            container.addView(viewError);
        }
    }


}
