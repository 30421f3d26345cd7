/*
 * Orders group entries by the key SortKeyUtil derives from each name, matching
 * DeviceNameComparator so devices and groups sort the same way.
 */
package com.oe.platform.android.styles.sim.adapter

import com.oe.platform.android.util.SortKeyUtil
import com.ws.up.frame.network.NetworkModels

object GroupNameComparator : Comparator<NetworkModels.GroupItem> {
    override fun compare(o1: NetworkModels.GroupItem, o2: NetworkModels.GroupItem): Int {
        var k1 = SortKeyUtil.getSortKey(o1.name)
        var k2 = SortKeyUtil.getSortKey(o2.name)
        return k1.compareTo(k2)
    }
}
