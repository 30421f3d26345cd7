/*
 * Orders TagInfo items by nested tag value; compareValues sorts null tags first.
 */
package com.oe.platform.android.styles.sim

import com.oe.platform.android.entity.TagInfo
import java.util.Comparator

class TagComparator<T>() : Comparator<T>
{
    override fun compare(o1: T, o2: T): Int
    {
        return compareValues((o1 as TagInfo).tag?.tag, (o2 as TagInfo).tag?.tag)
    }
}
