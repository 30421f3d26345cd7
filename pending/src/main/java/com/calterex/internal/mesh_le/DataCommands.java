package com.calterex.internal.mesh_le;

/**
 * Contains functions that encode data commands into mesh packets.
 */
public final class DataCommands
{
    public static int sendDeviceConfig(int deviceIndex, int user1, int user2)
    {
        int pduType = 1;
        Packet packet = McpLayer.awaitHandler().createPacket(13, (byte) pduType,
            McpLayer.awaitHandler().getSequence(), deviceIndex);

        /* Now add the data after the PDUI header */
        packet.writeInt(user1, 8, 2, true);
        packet.writeInt(user2, 10, 2, true);
        packet.writeByte(McpLayer.awaitHandler().notifyDisconnected(), 12);
        return McpLayer.awaitHandler().sendRequest(packet, 2);
    }
    
    public static int sendDataBlock(int deviceIndex, int blockIndex, byte[] data)
    {
        Packet packet = McpLayer.awaitHandler().createPacket(data.length + 9, (byte) 0,
            McpLayer.awaitHandler().getSequence(), deviceIndex);
        
        packet.writeByte((byte) blockIndex, 8);
        packet.writeBytesFlagged(data, 0, 9, data.length, false);
        return McpLayer.awaitHandler().sendRequestWithState(packet, 18, null, 0x0106);
    }
}
