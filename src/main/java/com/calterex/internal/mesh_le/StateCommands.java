/*
 * Builds a state query packet holding a zero byte and a transaction id for one device, and returns
 * the result of McpLayer.sendWithOpcode.
 */
package com.calterex.internal.mesh_le;

/**
 * Contains functions that encode state commands into mesh packets.
 */
public final class StateCommands
{
    public static int MODEL_NUMBER = 0x0D;

    public static int sendStateQuery(int deviceIndex)
    {
        Packet packet = McpLayer.getInstance().createPacket(10, (byte) -125,
            McpLayer.getInstance().getSourceId(), deviceIndex);
        // Offsets 8 and 9 are the only payload bytes, one short of the first createPacket
        // argument, 10.
        packet.writeByte((byte)0, 8);
        packet.writeByte(McpLayer.getInstance().nextTransactionId(), 9);
        return McpLayer.getInstance().sendWithOpcode(packet, (byte) -125,
                (byte) 1);
    }
}
