/*
 * Splits the spacing between neighbouring columns so every column gets the same total width of
 * gaps.
 */
package com.oe.platform.android.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.oe.platform.android.util.AppHelper;

/**
 * Even gaps around the items of a grid: spacing (dp) between columns and rows and at the edges.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int spanCount;

    public GridSpacingDecoration(int spacingDp, int spanCount) {
        this.spacing = AppHelper.dpToPx(spacingDp);
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position keeps its offsets as they are.
        if (position < 0) return;
        // With a spacing of 12 px and three columns, column 0 gets left 12 and right 4. Column 1
        // gets left 8 and right 8, and column 2 gets left 4 and right 12. So each gap between
        // columns is 12, and each edge is 12.
        int column = position % spanCount;
        outRect.left = spacing - column * spacing / spanCount;
        outRect.right = (column + 1) * spacing / spanCount;
        if (position < spanCount) outRect.top = spacing;
        outRect.bottom = spacing;
    }
}
