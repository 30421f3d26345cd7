package com.calterex.internal.mesh_le;

public final class StatusCommands {

    /**
     * Gets a status message from a paired mesh.
     *
     * @param id The id of the target device.
     */
    public static int getStatus(int id) {
        int sourceId = McpLayer.getInstance().getSourceId();
        // Opcode 0x78 with nextTransactionId() at 8. Waits for reply 0x79.
        Packet pkt = McpLayer.getInstance().createPacket(8+1, (byte) 0x78, sourceId, id);
        pkt.writeByte(McpLayer.getInstance().nextTransactionId(),8);
        return McpLayer.getInstance().sendRequest(pkt, 0x79);
    }

    /**
     * Reset the status of a device on the mesh.
     *
     * @param id The id of the target device.
     */
    public static void resetStatus(int id) {
        int sourceId = McpLayer.getInstance().getSourceId();
        Packet pkt = McpLayer.getInstance().createPacket(8 + 1, (byte) 0x7A, sourceId, id);
        pkt.writeByte(McpLayer.getInstance().nextTransactionId(), 8);
        // Waits for reply 0x7b but discards the result, so callers get no status back.
        McpLayer.getInstance().sendRequest(pkt, 0x7b);
    }
}
