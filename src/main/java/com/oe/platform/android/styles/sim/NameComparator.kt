/*
 * Orders strings by String.compareTo, a case-sensitive comparison of UTF-16 code units.
 */
package com.oe.platform.android.styles.sim

import java.util.Comparator

internal object NameComparator : Comparator<String>
{
    override fun compare(o1: String, o2: String): Int
    {
        return o1.compareTo(o2)
    }
}
