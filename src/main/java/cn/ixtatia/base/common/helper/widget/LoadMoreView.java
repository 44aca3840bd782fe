package cn.ixtatia.base.common.helper.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * List footer: "loading more" while more pages can come, "no more" after the last one. It sizes
 * itself to the list's width, since LoadMoreHolder creates it without layout params.
 */
public class LoadMoreView extends TextView {

    public LoadMoreView(Context context) {
        super(context);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        setTextColor(Color.GRAY);
        setHasMore(true);
    }

    public void setHasMore(boolean hasMore) {
        setText(hasMore ? "正在加载更多…" : "没有更多了");
    }
}
