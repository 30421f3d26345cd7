/*
 * Spaces grid cells by 8 scaled by UiHelper.scaleByDensity. At density 2, every cell gets 16 px on
 * top, right and bottom, and only cells at positions 0, 3, 6 and so on also get 16 px on the left.
 */
package com.oe.platform.android.styles.sim

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.ws.up.ui.config.UiHelper

class SpacingDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val divider = UiHelper.scaleByDensity(8.0).toInt()
        // A position of -1 gives -1 % 3 = -1, so such a view gets no left inset.
        outRect.set(if (parent.getChildAdapterPosition(view) % 3 == 0) divider else 0, divider, divider, divider)
    }
}
