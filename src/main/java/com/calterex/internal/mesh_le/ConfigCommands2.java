package com.calterex.internal.mesh_le;

public final class ConfigCommands2 {

    public static int MODEL_NUMBER = 11;

    /**
     * Request the node config from the mesh for a certain device.
     *
     * @param dst The destination device.
     */
    public static int requestNodeConfig(int dst) {

        int sourceId = McpLayer.getInstance().getSourceId();
        // Both node-config calls use opcode 0x81: byte 8 is 1 here and 0 in setNodeConfig. Both
        // wait through sendWithOpcode with 0x81 and 2.
        Packet pkt = McpLayer.getInstance().createPacket(8 + 2, (byte) 0x81, sourceId, dst);
        pkt.writeByte((byte)1,8);
        pkt.writeByte(McpLayer.getInstance().nextTransactionId(),9);
        return McpLayer.getInstance().sendWithOpcode(pkt, (byte) 0x81, (byte) 2);
    }

    /**
     * Set the Node configuration.
     *
     * @param dst   The destination device.
     * @param relay Relay state to be set.
     * @param ttr   Ttr value to be set.
     * @param ttd   Ttd value to be set.
     */
    public static int setNodeConfig(int dst, int relay, int ttr, int ttd) {
        int sourceId = McpLayer.getInstance().getSourceId();
        // 16 bytes: selector 8, relay 9-10, ttr 11-12, ttd 13-14, nextTransactionId() 15.
        Packet pkt = McpLayer.getInstance().createPacket(8 + 8, (byte) 0x81, sourceId, dst);
        pkt.writeByte((byte)0,8);
        pkt.writeInt(relay, 9, 2, true);
        pkt.writeInt(ttr, 11, 2, true);
        pkt.writeInt(ttd, 13, 2, true);
        pkt.writeByte(McpLayer.getInstance().nextTransactionId(),15);
        return McpLayer.getInstance().sendWithOpcode(pkt, (byte) 0x81, (byte) 2);
    }
}
