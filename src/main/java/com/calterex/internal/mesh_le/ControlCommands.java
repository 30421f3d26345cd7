package com.calterex.internal.mesh_le;

public final class ControlCommands {

    /**
     * Sends a read flags command to a device in the mesh.
     *
     * @param id     The destination id
     * @param iFlags The flag id
     */
    public static int readFlags(int id, int iFlags) {

        int sourceId = McpLayer.getInstance().getSourceId();
        // Opcode 0xef is shared. Byte 8 selects the command: 65 here, 64 in setFlags, 17 in
        // sendHashedName and 16 in sendHash.
        Packet pkt = McpLayer.getInstance().createPacket(8 + 4, (byte) 0xef, sourceId, id);
        pkt.writeByte((byte) 65, 8);
        pkt.writeInt(iFlags, 9, 2, true);
        // Written as a one-byte int, where other commands use writeByte for this value.
        pkt.writeInt(McpLayer.getInstance().nextTransactionId(), 11, 1, true);

        return McpLayer.getInstance().sendRequestWithState(pkt, 17, null, 0x103);
    }

    /**
     * Sends a set flags command to a device in the mesh.
     *
     * @param iWhich  The which variable
     * @param iID     The set flag id
     * @param iValue1 The first value byte of the flag
     * @param iValue2 The second value byte of the flag
     */
    public static void setFlags(int id, int iWhich, byte iID, byte iValue1, byte iValue2) {

        int sourceId = McpLayer.getInstance().getSourceId();
        // 14 bytes: selector 8, iWhich 9-10, iID 11, values 12-13. Enqueued without waiting for a
        // reply.
        Packet pkt = McpLayer.getInstance().createPacket(8 + 6, (byte) 0xef, sourceId, id);
        pkt.writeByte((byte) 64, 8);

        pkt.writeInt(iWhich, 9, 2, true);
        pkt.writeByte(iID, 11);
        pkt.writeByte(iValue1, 12);
        pkt.writeByte(iValue2, 13);

        // send it
        McpLayer.getInstance().forwardPacket(pkt);
    }

}
