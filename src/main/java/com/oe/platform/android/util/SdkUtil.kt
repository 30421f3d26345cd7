package com.oe.platform.android.util

import com.ws.up.base.protocol.ProtocolMessages

/** State the device pages keep between visits. */
object SdkUtil {
    /** The last light-sensor settings each device (by short id) reported. */
    val lightSensorProts = HashMap<Int, ProtocolMessages.MessageBase.LightSensor>()
}
