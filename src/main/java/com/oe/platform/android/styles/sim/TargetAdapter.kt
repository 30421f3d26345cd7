/*
 * Adapts a list of Target items for a spinner-style view, using one text row layout for both the
 * closed view and the drop-down. Each row shows the item's name() right-aligned and stretched to
 * full width.
 */
package com.oe.platform.android.styles.sim

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.oe.platform.android.entity.Target

class TargetAdapter(ctx: Context, private val resId: Int, objects: List<Target>)
    : ArrayAdapter<Target>(ctx, resId, objects) {

    /**
     * Drop-down rows reuse getView, so open and closed rows look the same.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getView(position, convertView, parent)
    }

    override fun getView(position: Int, converView: View?, parent: ViewGroup): View {
        var convertView = converView
        val lnflater = LayoutInflater.from(parent.context)

        if (convertView == null) {
            convertView = lnflater.inflate(resId, parent, false)
        }

        // The resId layout must have a TextView as its root, or this cast throws.
        val tv = convertView as TextView
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the row fills the parent's width.
        tv.layoutParams.width = -1

        tv.text = getItem(position)!!.name()
        tv.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
        return tv
    }
}
