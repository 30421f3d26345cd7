/*
 * Builds two request packets from the McpLayer source id to a device index, writes payload bytes
 * from offset 8, ends each with a new transaction id, and passes 66 to McpLayer.sendRequest,
 * returning its result.
 */
package com.calterex.internal.mesh_le;

/**
 * Contains functions that encode configuration commands into mesh packets.
 */
public class ConfigCommands
{
    
    /**
     * The first createPacket argument, 9, is one more than the only payload offset written, 8.
     */
    public static int sendStatusQuery(int deviceIndex)
    {
        Packet packet = McpLayer.getInstance().createPacket(9, (byte) 65,
            McpLayer.getInstance().getSourceId(), deviceIndex);
        
        packet.writeByte(McpLayer.getInstance().nextTransactionId(), 8);
        return McpLayer.getInstance().sendRequest(packet, 66);
    }

    /**
     * User values sit at offsets 8, 10 and 12, two apart, and single bytes fill 14 to 17, so the
     * first createPacket argument is 18.
     */
    public static int sendConfigUpdate(int deviceIndex, int user0, int user1, int user2, int system0, int system1, int remission)
    {
        Packet packet = McpLayer.getInstance().createPacket(18, (byte) 64,
                McpLayer.getInstance().getSourceId(), deviceIndex);

        /* Payload */
        packet.writeInt(user0, 8, 2, true);       // User 0
        packet.writeInt(user1, 10, 2, true);   // User 1
        packet.writeInt(user2, 12, 2, true);   // User 2
        // The byte cast keeps only the low eight bits, so a value of 0x1FF goes out as 0xFF.
        packet.writeByte((byte)system0, 14);        // System 0
        packet.writeByte((byte)system1, 15);        // System 1
        packet.writeByte((byte)remission, 16);      // Set remission
        packet.writeByte(McpLayer.getInstance().nextTransactionId(), 17);

        return McpLayer.getInstance().sendRequest(packet, 66);
    }
}
