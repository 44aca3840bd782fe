/*
 * RecyclerView holder whose item view is a newly built LoadMoreView. setLoadMoreState shows that
 * view with the given has-more flag, or hides it with GONE so it takes no space in the list.
 */
package cn.ixtatia.base.ui.widget.loding;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.ixtatia.base.common.helper.widget.LoadMoreView;

public class LoadMoreHolder extends RecyclerView.ViewHolder {
    public LoadMoreView loadMoreView;

    public LoadMoreHolder(ViewGroup parent) {
        super(new LoadMoreView(parent.getContext()));
        this.loadMoreView = (LoadMoreView) itemView;
    }

    /**
     * hasMore is applied only when the view is made visible; hiding leaves the last value in
     * place.
     */
    public void setLoadMoreState(boolean isVisible, boolean hasMore) {
        if (loadMoreView != null) {
            if(isVisible){
                loadMoreView.setVisibility(View.VISIBLE);
                loadMoreView.setHasMore(hasMore);
            }else{
                loadMoreView.setVisibility(View.GONE);
            }
        }
    }
}
