/*
 * Returns the ViewHolder for an adapter position, or null when the view, adapter or position is
 * unusable. If that position is not laid out, it borrows a recycled holder of view type 0 from the
 * pool and puts it back.
 */
package app.audio2;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewUtils {
    public static RecyclerView.ViewHolder getViewHolder(RecyclerView recyclerView, int adapterPos) {
        if (recyclerView == null)
            return null;
        if (recyclerView.getAdapter() == null)
            return null;

        if (recyclerView.getAdapter().getItemCount() == 0)
            return null;

        int lastPosition = recyclerView.getAdapter().getItemCount() - 1;
        if (adapterPos < 0 || adapterPos > lastPosition)
            return null;

        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(adapterPos);
        // That fallback holder is not bound to adapterPos. With an empty pool it is null, putting
        // it back throws and is ignored, and null is returned.
        if (viewHolder == null) {
            RecyclerView.RecycledViewPool rvp = recyclerView.getRecycledViewPool();
            rvp.getRecycledViewCount(0);
            viewHolder = rvp.getRecycledView(0);
            try {
                rvp.putRecycledView(viewHolder);
            } catch (Exception e) {
                // 放回缓存池失败时忽略
            }
        }
        return viewHolder;
    }
}
