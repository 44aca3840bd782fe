/*
 * Exposes an add button and a remove button for one adjustment and lets the host attach click
 * handlers to them. The fragment performs no adjustment itself.
 */
package com.example.recorder.app.edit.medit;

import android.view.View;
import android.widget.TextView;

import cn.ixtatia.base.ui.base.BaseFragment;

import com.example.recorder.R;

public class WeiTiaoFragment extends BaseFragment {
    public TextView startRemoveView;
    public TextView startAddView;

    public static WeiTiaoFragment newInstance() {
        return new WeiTiaoFragment();
    }

    /**
     * Valid only after initView has found the views. Passing null leaves any existing handler in
     * place.
     */
    public void setStartAddClickListener(View.OnClickListener l) {
        if (l != null) {
            startAddView.setOnClickListener(l);
        }
    }

    public void setStartRemoveClickListener(View.OnClickListener l) {
        if (l != null) {
            startRemoveView.setOnClickListener(l);
        }
    }

    @Override
    public void initView() {
        startRemoveView = rootView.findViewById(R.id.start_remove);
        startAddView = rootView.findViewById(R.id.start_add);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void refreshData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.weitiao_fragment;
    }

}
