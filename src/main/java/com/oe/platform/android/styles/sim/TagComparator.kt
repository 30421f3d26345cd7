/*
 * Orders TagInfo items in ascending order by the numeric tag inside their tag object.
 */
package com.oe.platform.android.styles.sim

import com.oe.platform.android.entity.TagInfo
import java.util.Comparator

class TagComparator : Comparator<TagInfo> {

    /**
     * 比较标签顺序，任一标签为空时视为相等
     */
    private fun compareTags(o1: TagInfo, o2: TagInfo): Int {
        val tag1 = o1.tag
        val tag2 = o2.tag
        if (tag1 == null || tag2 == null) {
            return 0
        }
        // Example: tags 3 and 5 give -2, so 3 comes first.
        return tag1.tag - tag2.tag
    }

    override fun compare(o1: TagInfo, o2: TagInfo): Int {
        return compareTags(o1, o2)
    }
}
