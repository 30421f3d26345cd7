/*
 * Refills a shared filtered list from targets on each search event, then asks the recycler's
 * adapter to redraw.
 */
package com.oe.platform.android.styles.sim

import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import com.oe.platform.android.entity.Target
import com.oe.platform.android.util.FilterHelper
import com.peldebex.widget.SearchView

class TargetFilterListener(
    val filtered: MutableList<Target>,
    val targets: ArrayList<Target>,
    val recycler: RecyclerView
) : SearchView.TextSearchListener<Int> {
    override fun onTextSearch(item: SearchView.SearchItem<Int>?, index: Int, word: String) {
        filtered.clear()
        // An empty word under the ALL filter copies every target without matching.
        if (TextUtils.isEmpty(word) && item?.value == FilterHelper.Filters.ALL) {
            filtered.addAll(targets)
        } else {
            // Match the word against name or pinyin, case-insensitive
            val iterator = targets.iterator()
            while (iterator.hasNext()) {
                val target = iterator.next()
                if (target.name().lowercase().contains(word.lowercase())
                    || target.pinyin.lowercase().contains(word.lowercase())
                ) {
                    filtered.add(target)
                }
            }
            // With a filter item, the word matches are copied to temp because filtered is cleared
            // before FilterHelper.filter refills it; with a null item only the word match applies.
            // An empty word matches every target, since contains("") is true.
            if (item != null) {
                val temp = ArrayList<Target>()
                temp.addAll(filtered)
                filtered.clear()
                filtered.addAll(FilterHelper.filter(temp, item.value))
            }
        }
        recycler.adapter?.notifyDataSetChanged()
    }

}
