/*
 * Orders device entries by the key SortKeyUtil derives from each name, so device lists sort by
 * that key rather than by the raw name text.
 */
package com.oe.platform.android.styles.sim.adapter

import com.oe.platform.android.util.SortKeyUtil
import com.ws.up.frame.network.NetworkModels

object DeviceNameComparator : Comparator<NetworkModels.DeviceInfo> {
    override fun compare(o1: NetworkModels.DeviceInfo, o2: NetworkModels.DeviceInfo): Int {
        var k1 = SortKeyUtil.getSortKey(o1.name)
        var k2 = SortKeyUtil.getSortKey(o2.name)
        return k1.compareTo(k2)
    }
}
