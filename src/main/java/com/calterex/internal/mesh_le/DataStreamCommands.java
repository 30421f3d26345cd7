package com.calterex.internal.mesh_le;

import android.os.Bundle;

public final class DataStreamCommands {

    public static int MODEL_NUMBER = 8;

    /**
     * Sends a data stream to the mesh.
     *
     * @param id       The id of the device
     * @param data     The data stream to send
     * @param reliable Whether or not the stream should be reliable.
     */
    public static int sendDataStream(int id, byte[] data, boolean reliable) {
        final Bundle source = new Bundle();
        source.putByteArray("DATASTREAM", data);
        source.putInt("DeviceIdSrc", id);
        // Reliable path: opcode 0x70 with a zero word at 8-9. The data itself travels in the
        // bundle under "DATASTREAM".
        if (reliable) {
            int sourceId = McpLayer.getInstance().getSourceId();
            Packet pkt = McpLayer.getInstance().createPacket(8+2, (byte) 0x70, sourceId, id);
            pkt.writeInt(0, 8, 2, true);
            return McpLayer.getInstance().sendStateRequest(pkt, 3, source, 0xd4, true);
        } else {
            // at most 10 bytes of the data are sent
            int maxlen = Math.min(data.length, 10);

            int sourceId;
            sourceId = McpLayer.getInstance().getSourceId();
            Packet pkt = McpLayer.getInstance().createPacket(8 + maxlen, (byte) 0x73, sourceId, id);
            pkt.writeBytesFlagged(data, 0, 8, maxlen, false);

            McpLayer.getInstance().forwardPacket(pkt);
        }
        // The unreliable path always returns 0 without waiting.
        return (byte) 0;
    }
}
