package com.calterex.internal.mesh_le;

/**
 * The base class for a listener that receives response packets from devices.
 */
public class ResponseListener
{
    /**
     * Fires each response packet from a device.
     * @param device An {@link com.calterex.internal.mesh_le.BleDevice} device the response was from.
     * @param deviceId The id of the device which sent the packet.
     * @param packet The packet sent by the device.
     */
    public void onResponse(BleDevice device, int deviceId, byte[] packet) {}
}
