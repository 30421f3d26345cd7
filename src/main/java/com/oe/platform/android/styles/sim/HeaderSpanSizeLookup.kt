/*
 * Header positions, as the checker reports them, take two grid columns, and every other position
 * takes one.
 */
package com.oe.platform.android.styles.sim

import android.support.v7.widget.GridLayoutManager

class HeaderSpanSizeLookup(private val checker: HeaderChecker) : GridLayoutManager.SpanSizeLookup() {

    override fun getSpanSize(position: Int): Int = if (checker.isHeader(position)) 2 else 1
}
