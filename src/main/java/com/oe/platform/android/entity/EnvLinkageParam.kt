/*
 * Immutable bundle of a tag, a device and an optional schedule record.
 */
package com.oe.platform.android.entity

import com.ws.up.frame.network.NetworkModels

data class EnvLinkageParam(val tag:String,val device:NetworkModels.DeviceInfo,val item:NetworkModels.ScheduleRecord?)
