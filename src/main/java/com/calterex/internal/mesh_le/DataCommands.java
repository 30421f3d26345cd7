/*
 * Builds two data requests for a device through McpLayer: a config packet with two user values and
 * a transaction id, and a block packet with an index byte followed by raw data.
 */
package com.calterex.internal.mesh_le;

/**
 * Contains functions that encode data commands into mesh packets.
 */
public final class DataCommands
{
    public static int sendDeviceConfig(int deviceIndex, int user1, int user2)
    {
        int pduType = 1;
        Packet packet = McpLayer.getInstance().createPacket(13, (byte) pduType,
            McpLayer.getInstance().getSourceId(), deviceIndex);

        /* Now add the data after the PDUI header */
        packet.writeInt(user1, 8, 2, true);
        packet.writeInt(user2, 10, 2, true);
        packet.writeByte(McpLayer.getInstance().nextTransactionId(), 12);
        return McpLayer.getInstance().sendRequest(packet, 2);
    }
    
    public static int sendDataBlock(int deviceIndex, int blockIndex, byte[] data)
    {
        // The first argument grows with the data: a 16-byte block gives 25, covering the index at
        // offset 8 and data from offset 9.
        Packet packet = McpLayer.getInstance().createPacket(data.length + 9, (byte) 0,
            McpLayer.getInstance().getSourceId(), deviceIndex);
        
        packet.writeByte((byte) blockIndex, 8);
        packet.writeBytesFlagged(data, 0, 9, data.length, false);
        // Unlike sendDeviceConfig, this adds no transaction id and goes through
        // sendRequestWithState with state 18, no state data and 0x0106.
        return McpLayer.getInstance().sendRequestWithState(packet, 18, null, 0x0106);
    }
}
