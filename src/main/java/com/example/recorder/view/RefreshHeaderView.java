/*
 * A pull-to-refresh library drives this header through its UI callbacks. The view swaps its single
 * text line as the pull state changes. Reset and prepare both return to the pull prompt. While the
 * pull is still in the prepare state, the text flips between pull and release depending on the
 * distance pulled.
 */
package com.example.recorder.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * Pull-to-refresh header of LyPtrFrameLayout: a line of text that follows the pull (pull, release,
 * refreshing, done).
 */
public class RefreshHeaderView extends TextView implements PtrUIHandler {

    public RefreshHeaderView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.GRAY);
        // 16 dp in pixels: at density 2.0 that gives 32 px above and below the text.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        setText("下拉刷新");
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        setText("下拉刷新");
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        setText("下拉刷新");
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        setText("正在刷新…");
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        setText("刷新完成");
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
        // Only the prepare state changes the text here. With an offset of 100 px, a pull at 60 px
        // shows the pull prompt and a pull at 120 px shows the release prompt.
        if (status == PtrFrameLayout.PTR_STATUS_PREPARE) {
            setText(indicator.getCurrentPosY() < frame.getOffsetToRefresh() ? "下拉刷新" : "释放立即刷新");
        }
    }
}
