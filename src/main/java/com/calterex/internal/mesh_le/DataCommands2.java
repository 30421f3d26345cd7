package com.calterex.internal.mesh_le;

public final class DataCommands2 {
  public static int ttl = 29;

    /**
     * Adds the destination to the ignored ids the given number of times.
     * @param dst the destination device
     * @param count how many times the id is added
     */
    public static void repeatCommand(int dst, int count){

        // A count of zero or less adds nothing. Otherwise the same id is added count times.
        for (int i = 0; i < count; i++) {
                McpLayer.getInstance().addIgnoredId(dst);
        }
    }

    /**
     * Sends a generic load of data. Use only if needed. Some commands are typesafe and easier to use.
     *
     * @param dst     The destination device
     * @param ocp     The opcode used in the packet
     * @param payload The payload of the packet
     */
    public static void sendPayload(int dst, int ocp, byte[] payload) {

        // Two-byte opcodes are split. 0x1234 sends 0x12 as the header opcode and 0x34 at offset 8,
        // with the payload starting at 9. Bits above 16 are lost.
        boolean opcode2Set = ocp > 0xff;

        /* opcodes above 0xff carry their low byte as an extra byte in the payload */
        byte ocp2Byte = 0;
        if (opcode2Set) {
            ocp2Byte = (byte) (ocp & 0xff);
            ocp >>= 8;
        }
        int sourceId = McpLayer.getInstance().getSourceId();
        // Size is the 8-byte header, one extra byte for a two-byte opcode, and the payload.
        Packet pkt = McpLayer.getInstance().createPacket(8 + (opcode2Set ? 1 : 0) + payload.length, (byte) (ocp & 0xff), sourceId, dst);

        if (opcode2Set) {
            pkt.writeByte(ocp2Byte, 8);
        }
        pkt.writeBytesFlagged(payload,0,8+(opcode2Set ? 1 : 0), payload.length,false);

        McpLayer.getInstance().forwardPacket(pkt);
    }

    /**
     * Sends the last 6 bytes of a hash of the given text.
     */
    public static void sendHashedName(int dst, String text, int pid, int vid) {

        int sourceId = McpLayer.getInstance().getSourceId();
        Packet pkt = McpLayer.getInstance().createPacket(8 + 10, (byte) 0xef, sourceId, dst);
        pkt.writeByte((byte) 17, 8);

        // If hashing returns null, nothing is sent and the caller is not told.
        byte[] hash = Crypto.sha256(text);
        if (hash != null) {

            // Takes the last 6 bytes. For a 32-byte digest they start at index 26.
            pkt.writeBytesFlagged(hash, hash.length - 6, 8 + 1, 6, true);

            // Layout: selector 17 at 8, hash 9-14, pid 15-16, vid 17 (one byte).
            pkt.writeInt(pid, 8 + 7, 2, true);
            pkt.writeInt(vid, 8 + 9, 1, true);
            McpLayer.getInstance().forwardPacket(pkt);
        }

    }

    /**
     * Sends the prepared hash to a device.
     *
     * @param hash Hash of the device
     * @param pid  PID of the device
     * @param vid  VID of the device
     */
    public static void sendHash(byte[] hash, int pid, int vid) {

        // Exactly 6 hash bytes are required.
        if ((hash == null) || (hash.length != 6)) {
            throw new IllegalArgumentException("Invalid hash.");
        }

        int sourceId = McpLayer.getInstance().getSourceId();
        // Always addressed to destination 0, with the same layout as sendHashedName under selector
        // 16.
        Packet pkt = McpLayer.getInstance().createPacket(8 + 10, (byte) 0xef, sourceId, 0);
        pkt.writeByte((byte) 16, 8);
        pkt.writeBytesFlagged(hash, 0, 8 + 1, 6, true);
        pkt.writeInt(pid, 8 + 7, 2, true);
        pkt.writeInt(vid, 8 + 9, 1, true);

        McpLayer.getInstance().forwardPacket(pkt);
    }

}
