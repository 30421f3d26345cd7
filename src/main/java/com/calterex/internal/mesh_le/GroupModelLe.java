package com.calterex.internal.mesh_le;

/**
 * Group model messages over Bluetooth LE. Layout: opcode at 7, model at 8, group index at 9,
 * instance at 10, group id at 11-12, and the transaction byte last. The replies (0x0E number of
 * group ids, 0x11 model group id) are delivered through McpLayer's message table.
 */
public final class GroupModelLe {

    public static int getNumberOfModelGroupIds(int destination, int model) {
        Packet pkt = McpLayer.getInstance().createPacket(10, (byte) 0x0D, McpLayer.getInstance().getSourceId(), destination);
        pkt.writeByte((byte) model, 8);
        pkt.writeByte(McpLayer.getInstance().nextTransactionId(), 9);
        return McpLayer.getInstance().sendRequest(pkt, 0x0E);
    }

    public static int setModelGroupId(int destination, int model, int groupIndex, int instance, int groupId) {
        Packet pkt = McpLayer.getInstance().createPacket(14, (byte) 0x0F, McpLayer.getInstance().getSourceId(), destination);
        pkt.writeByte((byte) model, 8);
        pkt.writeByte((byte) groupIndex, 9);
        pkt.writeByte((byte) instance, 10);
        pkt.writeInt(groupId, 11, 2, true);
        pkt.writeByte(McpLayer.getInstance().nextTransactionId(), 13);
        return McpLayer.getInstance().sendRequest(pkt, 0x11);
    }

    public static int getModelGroupId(int destination, int model, int groupIndex) {
        Packet pkt = McpLayer.getInstance().createPacket(11, (byte) 0x10, McpLayer.getInstance().getSourceId(), destination);
        pkt.writeByte((byte) model, 8);
        pkt.writeByte((byte) groupIndex, 9);
        pkt.writeByte(McpLayer.getInstance().nextTransactionId(), 10);
        return McpLayer.getInstance().sendRequest(pkt, 0x11);
    }
}
