/*
 * Models a named channel whose number may be unassigned, and gives channels a sort order and an
 * identity based on the name. equals and hashCode use only the name, so two channels that differ
 * only in number count as equal.
 */
package com.oe.platform.android.styles.sim

class Channel(val name: String, channelNumber: Int) : Comparable<Channel?> {
    var channelNumber: Int = channelNumber

    fun isUnassigned(): Boolean {
        // A negative number or Int.MAX_VALUE counts as unassigned; for example, -1 is unassigned
        // and 0 is assigned.
        return this.channelNumber < 0 || this.channelNumber == Int.MAX_VALUE
    }

    /**
     * 未分配的频道排在最前，其次是名称含“中央”的频道，其余按名称排序
     */
    fun compareWith(other: Channel): Int {
        // This block is skipped only when this is unassigned and other is assigned, which returns
        // -1. Two unassigned channels go on to the name rules.
        if (!this.isUnassigned() || other.isUnassigned()) {
            if (!this.isUnassigned() && other.isUnassigned()) return 1
            if (!this.name.contains("中央") && other.name.contains("中央"))return 1
            if (!this.name.contains("中央") || other.name.contains("中央")) return this.name.compareTo(other.name)
        }
        return -1
    }

    override fun compareTo(other: Channel?): Int {
        // A null argument throws here, because of the !! operator.
        return compareWith(other!!)
    }

    override fun equals(obj: Any?): Boolean {
        if (this === obj) return true
        if (obj == null || javaClass != obj.javaClass) return false
        val other = obj as Channel?
        return name == other!!.name
    }

    override fun hashCode(): Int {
        return name.hashCode()
    }

    override fun toString(): String {
        return "Channel(name='$name', channel=$channelNumber)"
    }
}
