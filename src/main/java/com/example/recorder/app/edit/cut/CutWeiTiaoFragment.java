/*
 * Holds four adjustment buttons, an add and a remove for each of two separate values, and lets the
 * host attach its own click handler to each. The fragment keeps no state beyond the view
 * references.
 */
package com.example.recorder.app.edit.cut;

import android.view.View;
import android.widget.TextView;

import cn.ixtatia.base.ui.base.BaseFragment;

import com.example.recorder.R;

public class CutWeiTiaoFragment extends BaseFragment {
    public TextView zdRemoveView;
    public TextView zdAddView;
    public TextView qdRemoveView;
    public TextView qdAddView;

    public static CutWeiTiaoFragment newInstance() {
        return new CutWeiTiaoFragment();
    }

    /**
     * Call this only after initView has assigned the views. A null listener is ignored rather than
     * clearing an existing handler, so these setters cannot remove a handler.
     */
    public void setZdAddClickListener(View.OnClickListener l) {
        if (l != null) {
            zdAddView.setOnClickListener(l);
        }
    }

    public void setZdRemoveClickListener(View.OnClickListener l) {
        if (l != null) {
            zdRemoveView.setOnClickListener(l);
        }
    }

    public void setQdAddClickListener(View.OnClickListener l) {
        if (l != null) {
            qdAddView.setOnClickListener(l);
        }
    }

    public void setQdRemoveClickListener(View.OnClickListener l) {
        if (l != null) {
            qdRemoveView.setOnClickListener(l);
        }
    }

    @Override
    public void initView() {
        // These four lookups are what the setters above depend on.
        qdRemoveView = rootView.findViewById(R.id.qd_remove);
        qdAddView = rootView.findViewById(R.id.qd_add);
        zdRemoveView = rootView.findViewById(R.id.zd_remove);
        zdAddView = rootView.findViewById(R.id.zd_add);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void refreshData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.cut_weitiao_fragment;
    }
}
