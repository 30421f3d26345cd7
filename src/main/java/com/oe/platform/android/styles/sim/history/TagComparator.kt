/*
 * Orders TagInfo by its tag's numeric tag, treating a missing tag as 0.
 */
package com.oe.platform.android.styles.sim.history

import com.oe.platform.android.entity.TagInfo
import java.util.Comparator

class TagComparator : Comparator<TagInfo> {
    override fun compare(o1: TagInfo, o2: TagInfo): Int {
        return compareValues(o1.tag?.tag ?: 0, o2.tag?.tag ?: 0)
    }

}
