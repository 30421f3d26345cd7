/*
 * Builds a mode-change packet holding a zero byte, an on/off byte, the packed mode and a
 * transaction id, and sends it through McpLayer.sendWithOpcode.
 */
package com.calterex.internal.mesh_le;

/**
 * Contains functions that encode system modes command into mesh packets.
 */
public final class ModeCommands
{
    public static int sendModeChange(int deviceIndex, boolean enabled, int modePacked)
    {
        Packet packet = McpLayer.getInstance().createPacket(13,
                (byte) -124,
                McpLayer.getInstance().getSourceId(), deviceIndex);

        packet.writeByte((byte)0, 8);                    // Mode
        packet.writeByte((enabled ? (byte)1 : (byte)0), 9);  // State
        packet.writeInt(modePacked, 10, 2, true);         // Mode
        packet.writeByte(McpLayer.getInstance().nextTransactionId(), 12);
        // The byte -124 serves as both packet type and high opcode byte; combined as in
        // MeshThread.sendWithOpcode, -124 and 1 give 0x8401.
        return McpLayer.getInstance().sendWithOpcode(packet, (byte) -124,
            (byte) 1);
    }
}
