package com.example.recorder.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.example.recorder.view.RefreshHeaderView;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class LyPtrFrameLayout extends PtrFrameLayout {

    public RefreshHeaderView header;

    public LyPtrFrameLayout(Context context) {
        super(context);
        initHeader();
    }

    public LyPtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader();
    }

    public LyPtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHeader();
    }

    /**
     * Every constructor installs a new RefreshHeaderView as the header and passes it to addPtrUIHandler, so
     * header is never null after construction.
     */
    private void initHeader() {
        header = new RefreshHeaderView(getContext());
        setHeaderView(header);
        addPtrUIHandler(header);
    }

    public RefreshHeaderView getHeader() {
        return header;
    }

    /**
     * PtrFrameLayout's header scroll posts its next step at once, again and again until the
     * Scroller's time is up. Each step runs on the next frame instead, so the clock moves between
     * steps also where it stands still between immediate posts (a paused Robolectric looper).
     */
    @Override
    public boolean post(Runnable action) {
        postOnAnimation(action);
        return true;
    }

}
