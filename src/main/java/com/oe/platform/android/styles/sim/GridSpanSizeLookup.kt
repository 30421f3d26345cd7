/*
 * Positions the checker marks as full-span fill all spanCount grid columns, and every other
 * position takes a single column.
 */
package com.oe.platform.android.styles.sim

import android.support.v7.widget.GridLayoutManager

class GridSpanSizeLookup(
    private val checker: FullSpanChecker,
    private val spanCount: Int
) : GridLayoutManager.SpanSizeLookup() {

    override fun getSpanSize(position: Int): Int =
        if (checker.isFullSpan(position)) spanCount else 1

}
