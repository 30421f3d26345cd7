/*
 * Identifies where environment data comes from: either the network (source 1) or a device (source
 * 0, with a non-null device). Two instances are equal when both source and device match, and the
 * hash code combines the same two fields.
 */
package com.oe.platform.android.entity

import com.ws.up.frame.devices.BaseDevice

class EnvDataSource(val source: Int = network, val device: BaseDevice? = null) {
    /**
     * Builds a device-sourced entry by setting source to 0.
     */
    constructor(device: BaseDevice) : this(device = device, source = 0)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        val that = other as EnvDataSource
        if (this.source != that.source) {
            return false
        }

        return this.device == that.device
    }

    override fun hashCode(): Int {
        var result = source
        result = 31 * result + (device?.hashCode() ?: 0)
        return result
    }

    fun isDeviceSource(): Boolean {
        // Both conditions must hold, so a source of 0 with a null device is not a device source.
        return source == Companion.device && this.device != null
    }

    fun isNetworkSource(): Boolean {
        return source == network
    }

    override fun toString(): String {
        // For a device source with a null device, this prints "null".
        return if (source == network) "network" else device?.name.toString()
    }

    companion object {
        const val device = 0
        const val network = 1
    }
}
