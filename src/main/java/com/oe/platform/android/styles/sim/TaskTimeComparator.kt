package com.oe.platform.android.styles.sim

import com.ws.up.frame.network.NetworkModels

// Orders tasks by their time of day, ignoring the date.
class TaskTimeComparator<T> : Comparator<T> {
    /**
     * Both arguments must be NetworkModels.HistoryQuery, or the casts throw ClassCastException.
     */
    override fun compare(a: T, b: T): Int {
        // Reduces the time to milliseconds within a UTC day. For example, 90,000,000 % 86,400,000
        // = 3,600,000, which is 01:00 UTC.
        val k1 = (a as NetworkModels.HistoryQuery).nextInvokeUtc % 86400000L
        val k2 = (b as NetworkModels.HistoryQuery).nextInvokeUtc % 86400000L
        return compareValues(k1, k2)
    }
}
