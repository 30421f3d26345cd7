/*
 * Binds an Int string-resource id to a header row. The header_pending root must itself be a
 * TextView, because binding casts itemView directly.
 */
package com.oe.platform.android.styles.sim.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import com.oe.platform.android.main.R

import me.drakeet.multitype.ItemViewBinder

class HeaderAdapter : ItemViewBinder<Int, GenericViewHolder>() {
    /**
     * Uses the position as the id, so ids follow the slot in the list and not the header's
     * content.
     */
    protected override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): GenericViewHolder {
        val view = inflater.inflate(R.layout.header_pending, parent, false)
        return GenericViewHolder(view)
    }

    /**
     * The Int is used as a resource id, not shown as a number.
     */
    override fun onBindViewHolder(holder: GenericViewHolder, text: Int) {
        (holder.itemView as TextView).setText(text)
    }
}
