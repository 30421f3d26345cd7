package com.oe.platform.android.styles.sim

/** An adapter that can tell whether the row at a position takes the whole grid row (GridSpanSizeLookup). */
interface FullSpanChecker {
    fun isFullSpan(position: Int): Boolean
}
