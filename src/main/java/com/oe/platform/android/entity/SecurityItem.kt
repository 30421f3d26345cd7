/*
 * Pairs a device with a schedule record that can be replaced or cleared.
 */
package com.oe.platform.android.entity

import com.ws.up.frame.network.NetworkModels

data class SecurityItem(val device:NetworkModels.DeviceInfo, var item:NetworkModels.ScheduleRecord?)
