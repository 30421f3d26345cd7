package com.oe.platform.android.styles.sim

import java.util.Comparator

object DescendingItemComparator : Comparator<SimAddDevice.DeviceItem> {
    /**
     * 按 rssi 降序排列
     */
    override fun compare(o1: SimAddDevice.DeviceItem, o2: SimAddDevice.DeviceItem): Int {
        // Higher rssi comes first; the difference is truncated to Int, so very large gaps
        // can flip the sign.
        return (o2.lowInfo.rssi - o1.lowInfo.rssi).toInt()
    }
}
