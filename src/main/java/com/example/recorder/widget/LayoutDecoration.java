/*
 * Sets RecyclerView item offsets so items are separated by spacing and, when edgeSpacing is
 * non-zero, framed by edgeSpacing at the outer edges. Both values arrive in dp and become pixels
 * once, in the constructor. getItemOffsets picks grid or linear handling from the layout manager's
 * type and hands position, item count and orientation to a helper that fills outRect. With another
 * layout manager, or none, outRect stays as it was passed in.
 */
package com.example.recorder.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class LayoutDecoration extends RecyclerView.ItemDecoration {
    public int spacing;
    public int edgeSpacing;
    public LayoutDecoration(int spacing,Context context) {
        this(spacing,0,context);
    }
    /**
     * Adding 0.5 before the int cast rounds the pixel value to the nearest whole pixel: 5 dp at
     * density 2.75 gives 13.75 + 0.5 = 14.25, stored as 14.
     */
    public LayoutDecoration(int spacing, int edgeSpacing, Context context) {
        //Spacing 间隙边缘
        this.spacing = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacing, context.getResources().getDisplayMetrics()) + 0.5f);
        this.edgeSpacing = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, edgeSpacing, context.getResources().getDisplayMetrics()) + 0.5f);

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager manager;
        int orientation;
        int position = parent.getChildAdapterPosition(view);
        int total = parent.getAdapter().getItemCount();
        if ((manager = parent.getLayoutManager()) != null) {
            // GridLayoutManager extends LinearLayoutManager, so this test has to come first or
            // grids would get the linear offsets.
            if (manager instanceof GridLayoutManager) {
                GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
                orientation = gridLayoutManager.getOrientation();
                int column = gridLayoutManager.getSpanCount();
                applyGridOffsets(orientation, column, outRect, position, total);
            } else if (manager instanceof LinearLayoutManager) {
                orientation = ((LinearLayoutManager) manager).getOrientation();
                applyLinearOffsets(orientation, outRect, position, total);
            }
        }
    }

    /**
     * newSpace is the cross-axis space one row gives up, the gaps between columns plus both edges,
     * and avg is each cell's equal share, so all cells shrink alike. Offsets then shift linearly
     * by column so that neighbouring cells' facing sides add up to spacing: spacing 10,
     * edgeSpacing 0 and 3 columns give avg 6.67 and left/right of 0/6.67, 3.33/3.33 and 6.67/0.
     */
    private void applyGridOffsets(int orientation, int column, Rect outRect, int position, int total) {
        int newSpace = spacing * (column - 1) + edgeSpacing * 2;
        float avg = (float)newSpace / column;
        float left = 0, top = 0, right = 0, bottom = 0;
        int col = position % column;
        int row = position / column;
        if (orientation == GridLayoutManager.VERTICAL) {
            bottom = spacing;
            if (edgeSpacing == 0) {
                left =  avg * col / (column - 1);
                right = avg - left;
                // This matches the last row. For example, 7 items in 3 columns gives row 2, which
                // holds only item 6, and 6 items give row 1.
                if ((total - 1) / column == row) {
                    top = bottom = 0;
                }
            } else {
                if (position < column) {
                    top = edgeSpacing;
                } else if ((total - 1) / column == row) {
                    bottom = edgeSpacing;
                }
                // With edgeSpacing 5, spacing 10 and 3 columns, avg is 10 and every cell gets left
                // 5 and right 5, which makes 5 at the edges and 10 between cells.
                left = edgeSpacing + col * (avg - edgeSpacing - edgeSpacing) / (column - 1);
                right = avg - left;
            }
        } else {
            right = spacing;
            if (edgeSpacing == 0) {
                top = col * avg / (column - 1);
                bottom = avg - top;
                if ((total - 1) / column == row) {
                    right = 0;
                }
            } else {
                if (position < column) {
                    left = edgeSpacing;
                } else if ((total - 1) / column == row) {
                    right = edgeSpacing;
                }
                top = edgeSpacing + col * (avg - edgeSpacing - edgeSpacing) / (column - 1);
                bottom = avg - top;
            }

        }
        // The int casts truncate, so 6.67 becomes 6 and a gap can fall a pixel short of spacing.
        outRect.set((int) left, (int) top, (int) right, (int) bottom);
    }

    /**
     * The first item takes the leading edge and a trailing gap, the last only the trailing edge,
     * and each other item a trailing gap. A one-item list matches position 0 first, so it gets
     * edgeSpacing before and spacing after.
     */
    private void applyLinearOffsets(int orientation, Rect outRect, int position, int total) {
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            if (position == 0) {
                outRect.set(edgeSpacing, 0, spacing, 0);
            } else if (position == total - 1) {
                outRect.set(0, 0, edgeSpacing, 0);
            } else {
                outRect.set(0, 0, spacing, 0);
            }
        } else {
            if (position == 0) {
                outRect.set(0, edgeSpacing, 0, spacing);
            } else if (position == total - 1) {
                outRect.set(0, 0, 0, edgeSpacing);
            } else {
                outRect.set(0, 0, 0, spacing);
            }
        }
    }
}
