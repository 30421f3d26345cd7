package com.calterex.internal.mesh_le;

public class DeviceListCommands {

    /**
     * Set the device list stored on the device.
     *
     * @param dst    The destination device
     * @param single Single shot
     * @param random Random delay of responses
     * @param ids    A list of ids of the devices that should be in the list.
     * @return Result code
     */
    public static int setDeviceList(int dst, boolean single, boolean random, int[] ids) {

        // send this to the selected device
        int sourceId = McpLayer.getInstance().getSourceId();
        // Size is an 8-byte header, a count byte, 2 bytes per id and one trailing byte. For 3 ids
        // that is 16 bytes.
        Packet pkt = McpLayer.getInstance().createPacket(9 + ids.length * 2 + 1, (byte) 105, sourceId, dst);

        // The count shares its byte with the flags: bit 6 is single and bit 7 is random. Lists of
        // 64 or more ids spill into the flag bits.
        byte cnt = (byte) (ids.length & 0xff);
        if (single) {
            cnt |= 0x40;
        }
        if (random) {
            cnt |= 0x80;
        }

        pkt.writeByte(cnt, 8);

        int i = 0;
        for (int id : ids) {
            // Ids are written as 2-byte values at offsets 9, 11, 13, and so on.
            pkt.writeInt(id, 9 + i, 2, true);
            i += 2;
        }

        // The trailing byte sits directly after the last id.
        pkt.writeByte(McpLayer.getInstance().nextTransactionId(), 9 + ids.length * 2);

        return McpLayer.getInstance().sendRequest(pkt, 107);
    }

    /**
     * Send a device list to all devices in a group/group list.
     *
     * @param dst    The id of the device or group
     * @param single Whether or not this is single shot
     * @param ids    The list
     * @return Result
     */
    public static int sendDeviceList(int dst, boolean single, int[] ids) {

        // send this to the selected device
        int sourceId = McpLayer.getInstance().getSourceId();
        // Same layout as setDeviceList under opcode 106, but without the random bit. Waits for the
        // same reply opcode 107.
        Packet pkt = McpLayer.getInstance().createPacket(9 + ids.length * 2 + 1, (byte) 106, sourceId, dst);

        byte cnt = (byte) (ids.length & 0xff);
        if (single) {
            cnt |= 0x40;
        }

        pkt.writeByte(cnt, 8);

        int i = 0;
        for (int id : ids) {
            pkt.writeInt(id, 9 + i, 2, true);
            i += 2;
        }

        pkt.writeByte(McpLayer.getInstance().nextTransactionId(), 9 + ids.length * 2);

        return McpLayer.getInstance().sendRequest(pkt, 107);
    }

    /**
     * Reset the device list for a device on the mesh.
     *
     * @param dst The device
     */
    public static void resetDeviceList(int dst) {

        // send this to the selected device
        int sourceId = McpLayer.getInstance().getSourceId();
        // Header-only 8-byte packet, enqueued without waiting for a reply.
        Packet pkt = McpLayer.getInstance().createPacket(8, (byte) 108, sourceId, dst);

        McpLayer.getInstance().forwardPacket(pkt);
    }

    /**
     * Request the device list of a device.
     *
     * @param dst The destination device
     * @return Result code
     */
    public static int requestDeviceList(int dst) {

        // send this to the selected device
        int sourceId = McpLayer.getInstance().getSourceId();
        Packet pkt = McpLayer.getInstance().createPacket(9, (byte) 110, sourceId, dst);
        pkt.writeByte(McpLayer.getInstance().nextTransactionId(), 8);

        return McpLayer.getInstance().sendRequestWithState(pkt, 16, null, 247);
    }
}
