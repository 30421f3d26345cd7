/*
 * Reserves room at each cell's right and bottom edges and paints the two line drawables into that
 * room. The lines are drawn in onDraw, so they sit beneath the cells.
 */
package com.oe.platform.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.oe.platform.android.main.R;

/**
 * Grid lines between the cells of a grid list: the horizontal line drawable (R.drawable.line)
 * under each cell and the vertical one (R.drawable.vline) at its right edge.
 */
public class GridDividerDecoration extends RecyclerView.ItemDecoration {
    private final Drawable horizontal;
    private final Drawable vertical;

    public GridDividerDecoration(Context context) {
        horizontal = context.getResources().getDrawable(R.drawable.line);
        vertical = context.getResources().getDrawable(R.drawable.vline);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The right offset is the vertical line's width and the bottom offset is the horizontal
        // line's height. The lines therefore fill exactly the gap they are drawn in.
        outRect.set(0, 0, vertical.getIntrinsicWidth(), horizontal.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int right = child.getRight();
            int bottom = child.getBottom();
            // The horizontal line runs past the cell's right edge by the vertical line's width.
            // This fills the corner where the two lines meet.
            horizontal.setBounds(child.getLeft(), bottom, right + vertical.getIntrinsicWidth(), bottom + horizontal.getIntrinsicHeight());
            horizontal.draw(c);
            vertical.setBounds(right, child.getTop(), right + vertical.getIntrinsicWidth(), bottom);
            vertical.draw(c);
        }
    }
}
