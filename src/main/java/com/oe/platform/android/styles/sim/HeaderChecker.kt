package com.oe.platform.android.styles.sim

/** An adapter that can tell whether the row at a position is a header (HeaderSpanSizeLookup). */
interface HeaderChecker {
    fun isHeader(position: Int): Boolean
}
