/*
 * Binds String items by showing each one as the whole text of an inflated item_section view,
 * wrapped in a PlaceholderHolder.
 */
package com.oe.platform.android.styles.sim.history

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.oe.platform.android.main.R
import me.drakeet.multitype.ItemViewBinder

class SectionAdapter : ItemViewBinder<String, PlaceholderHolder>() {

    override fun getItemId(item: String): Long {
        // Mixes this binder's hash with the item's, so equal strings get equal ids; the product is
        // computed as Int and wraps before widening. For example, a binder hash of 10 and "A" (65)
        // give 375.
        return (hashCode() * 31).toLong() + item.hashCode()
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): PlaceholderHolder {
        val view = inflater.inflate(R.layout.item_section, parent, false)
        return PlaceholderHolder(view)
    }

    override fun onBindViewHolder(holder: PlaceholderHolder, item: String) {
        // The cast needs the root of item_section to be a TextView, or binding throws.
        val tv = holder.itemView as TextView
        tv.text = item
    }
}
