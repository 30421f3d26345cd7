/*
 * Orders member targets by their current network signal, which is fetched by uniId for both sides
 * of each comparison.
 */
package com.oe.platform.android.styles.sim.panel

import com.oe.platform.android.entity.Target
import com.ws.up.frame.network.GlobalNetwork
import java.util.Comparator

/**
 * 按 getSignal 值降序排序，值相同时按拼音排序
 */
internal class MemberComparator(private val network: GlobalNetwork) : Comparator<Target> {

    override fun compare(o1: Target, o2: Target): Int {
        val s1 = network.getSignal(o1.uniId())
        val s2 = network.getSignal(o2.uniId())
        // Only exactly equal signals reach the pinyin tie-break.
        return if (s1 == s2) o1.pinyin.compareTo(o2.pinyin)
        else (s2 - s1).toInt()
    }
}
