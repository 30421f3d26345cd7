package com.calterex.internal.mesh_le;

import com.calterex.csrmesh2.PowerState;

public final class MeshCommands2
{


    /**
     * Sends the command to receive the state of the device asynchronously and returns.
     * @param deviceId the id of the device to get the state from
     * @return the result of sending the request
     */
    public static int sendRequestStatus(int deviceId)
    {
        // Every builder uses createPacket(length, -118, sourceId, id). Byte 8 holds the
        // sub-command, the fields start at byte 9, and the trailer goes in the last byte (length -
        // 1).
        int sourceId = McpLayer.getInstance().getSourceId();
        Packet packet = McpLayer.getInstance().createPacket(10, (byte) -118, sourceId, deviceId);
        packet.writeByte((byte) 0x07, 8);
        packet.writeByte(McpLayer.getInstance().nextTransactionId(), 9);
        return McpLayer.getInstance().sendWithOpcode(packet, (byte) -118, (byte) 8);
    }

    /**
     * Sends the timer configuration to a device.
     * @param env_monitoring_timer Time between sensor readings.
     * @param env_reporting_timer Time between network update messages.
     */
    public static int setTimerConfig(int callback, int env_monitoring_timer, int env_reporting_timer){
        int sourceId = McpLayer.getInstance().getSourceId();

        // callback is passed in the position where the other builders pass the device id.
        Packet packet = McpLayer.getInstance().createPacket(14, (byte) -118, sourceId, callback);
        packet.writeByte((byte) 0x06, 8);
        // Both timers are two-byte fields at bytes 9-10 and 11-12, giving a length of 14 with the
        // trailer at 13.
        packet.writeInt(env_monitoring_timer, 9, 2, true);
        packet.writeInt(env_reporting_timer, 11, 2, true);
        packet.writeByte(McpLayer.getInstance().nextTransactionId(), 13);

        return McpLayer.getInstance().sendWithOpcode(packet, (byte) -118, (byte) 8);
    }

    /**
     * Sends the color configuration to a device.
     * @param red_radius Radius of the red circle of the RGB chart.
     * @param green_radius Radius of the green circle of the RGB chart.
     * @param blue_radius Radius of the blue circle of the RGB chart.
     * @param white_radius Radius of the white circle of the RGB chart.
     * @param duration the duration of a "blink" when identifying a device.
     * @param send_now boolean that when true sends the command when requested
     */
    public static int setColorConfig(int deviceID, int red_radius, int green_radius, int blue_radius, int white_radius, int duration, boolean send_now){
        Packet packet;
        int sourceId = McpLayer.getInstance().getSourceId();

        // Immediate and queued forms differ by sub-command code (0x03 vs 0x02). The queued packet
        // is one byte shorter and carries no trailer.
        if(send_now)
        {
            packet = McpLayer.getInstance().createPacket(16, (byte) -118, sourceId, deviceID);
            packet.writeByte((byte) 0x03, 8);

            // The one-byte radii are written in the order white, red, green, blue at bytes 9-12.
            // This order does not follow the parameter order.
            packet.writeInt(white_radius, 9, 1, false);
            packet.writeInt(red_radius, 10, 1, false);
            packet.writeInt(green_radius, 11, 1, false);
            packet.writeInt(blue_radius, 12, 1, false);

            // Two-byte fields are written with the final flag true, and one-byte fields with it
            // false.
            packet.writeInt(duration, 13, 2, true);
            packet.writeByte(McpLayer.getInstance().nextTransactionId(), 15);

            return McpLayer.getInstance().sendWithOpcode(packet, (byte) -118, (byte) 8);
        }
        else
        {
            packet = McpLayer.getInstance().createPacket(15, (byte) -118, sourceId, deviceID);
            packet.writeByte((byte) 0x02, 8);

            packet.writeInt(white_radius, 9, 1, false);
            packet.writeInt(red_radius, 10, 1, false);
            packet.writeInt(green_radius, 11, 1, false);
            packet.writeInt(blue_radius, 12, 1, false);

            packet.writeInt(duration, 13, 2, true);

            McpLayer.getInstance().forwardPacket(packet);

            // A queued packet always returns 0, whatever happens when it is later sent.
            return 0;
        }
    }

    /**
     * Sends a schedule entry to a device.
     * @param deviceID the id of the device
     * @param hour_minute the schedule time
     * @param timerCode the timer code
     * @param send_now sends the command immediately when true, else queues it
     * @return the result of sending, or 0 when queued
     */
    public static int setSchedule(int deviceID, int hour_minute, int timerCode, boolean send_now)
    {
        Packet txPacket;
        int sourceId = McpLayer.getInstance().getSourceId();

        if(send_now)
        {
            txPacket = McpLayer.getInstance().createPacket(13, (byte) -118, sourceId, deviceID);
            txPacket.writeByte((byte) 0x0a, 8);
            txPacket.writeInt(hour_minute, 9, 1, false);

            txPacket.writeInt(timerCode, 10, 2, true);

            txPacket.writeByte(McpLayer.getInstance().nextTransactionId(), 12);
            // Unlike the other immediate commands here, the schedule expects response opcode 0x0d
            // rather than 8.
            return McpLayer.getInstance().sendWithOpcode(txPacket, (byte) -118, (byte) 0x0d);
        }
        else
        {
            txPacket = McpLayer.getInstance().createPacket(12, (byte) -118, sourceId, deviceID);
            txPacket.writeByte((byte) 0x0b, 8);

            txPacket.writeInt(hour_minute, 9, 1, false);

            txPacket.writeInt(timerCode, 10, 2, true);
            McpLayer.getInstance().forwardPacket(txPacket);
            return 0;
        }
    }

    /**
     * Sets the power mode of the remote device.
     * @param deviceId The device ID to send to
     * @param powerMode The power mode to set
     * @return the result of sending, or 0 when queued
     */
    public static int setPowerMode(int deviceId, int powerMode, boolean send_now)
    {
        Packet txPacket;
        int sourceId = McpLayer.getInstance().getSourceId();

        if(send_now)
        {
            txPacket = McpLayer.getInstance().createPacket(11, (byte) -118, sourceId, deviceId);
            txPacket.writeByte((byte) 0x01, 8);
            txPacket.writeInt(powerMode, 9, 1, false);

            txPacket.writeByte(McpLayer.getInstance().nextTransactionId(), 10);
            return McpLayer.getInstance().sendWithOpcode(txPacket, (byte) -118, (byte) 8);
        }
        else
        {
            txPacket = McpLayer.getInstance().createPacket(10, (byte) -118, sourceId, deviceId);
            txPacket.writeByte((byte) 0x00, 8);

            txPacket.writeInt(powerMode, 9, 1, false);
            McpLayer.getInstance().forwardPacket(txPacket);
            return 0;
        }
    }

    /**
     * Sets the power state of the remote device.
     * @param send_now sends the command immediately when true, else queues it
     * @return the result of sending, or 0 when queued
     */
    public static int setPowerState(int deviceId, PowerState powerState, int power_type, int subnetId,  int powerInt, int boardTemp, boolean send_now)
    {
        Packet txPacket;
        int sourceId = McpLayer.getInstance().getSourceId();

        if(send_now)
        {
            txPacket = McpLayer.getInstance().createPacket(18, (byte) -118, sourceId, deviceId);
            txPacket.writeByte((byte) 0x05, 8);
            // The enum ordinal is sent, so reordering PowerState changes the byte put on the wire.
            txPacket.writeInt(powerState.ordinal(), 9, 1, false);

            txPacket.writeInt(power_type, 10, 1, false);

            // Length 18: code at 8, state at 9, type at 10, then three two-byte fields at 11, 13
            // and 15, and the trailer at 17.
            txPacket.writeInt(subnetId, 11, 2, true);
            txPacket.writeInt(powerInt, 13, 2, true);
            txPacket.writeInt(boardTemp, 15, 2, true);

            txPacket.writeByte(McpLayer.getInstance().nextTransactionId(), 17);
            return McpLayer.getInstance().sendWithOpcode(txPacket, (byte) -118, (byte) 8);
        }
        else
        {
            txPacket = McpLayer.getInstance().createPacket(17, (byte) -118, sourceId, deviceId);
            txPacket.writeByte((byte) 0x04, 8);

            txPacket.writeInt(powerState.ordinal(), 9, 1, false);

            txPacket.writeInt(power_type, 10, 1, false);
            txPacket.writeInt(subnetId, 11, 2, true);
            txPacket.writeInt(powerInt, 13, 2, true);
            txPacket.writeInt(boardTemp, 15, 2, true);
            McpLayer.getInstance().forwardPacket(txPacket);
            return 0;
        }
    }

    /**
     * Asynchronously requests the version information of a device.
     * @param deviceId the id of the device to get the version from
     * @return the result of sending the request
     */
    public static int sendRequestVersion(int deviceId)
    {
        int sourceId = McpLayer.getInstance().getSourceId();
        Packet packet = McpLayer.getInstance().createPacket(10, (byte) -118, sourceId, deviceId);
        packet.writeByte((byte) 0x0c, 8);
        packet.writeByte(McpLayer.getInstance().nextTransactionId(), 9);
        // The version request expects response opcode 13, where the status request expects 8.
        return McpLayer.getInstance().sendWithOpcode(packet, (byte) -118, (byte) 13);
    }
}
