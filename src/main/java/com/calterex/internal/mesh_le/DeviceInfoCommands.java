package com.calterex.internal.mesh_le;

public final class DeviceInfoCommands {

    /**
     * Opcodes for the UUID, signature and serial number puts and for the revision and conformance
     * gets.
     */
    public static final int GATTCONVERTER_OPCODE_UUID_PUT = 6;
    public static final int GATTCONVERTER_OPCODE_SIGNATURE_PUT = 4;
    public static final int GATTCONVERTER_OPCODE_SERNUM_PUT = 5;
    public static final int GATTCONVERTER_OPCODE_REVISION_GET = 7;
    public static final int GATTCONVERTER_OPCODE_CONFORM_GET = 19;

    /**
     * readDeviceInfoField sends ordinal() as the wire value. Reordering or inserting constants
     * changes what is requested.
     */
    public enum DEVICE_INFO_TEXT {
        UUID_LOW,
        UUID_HIGH,
        MODEL_LOW,
        MODEL_HIGH,
        VID_PID_VERSION,
        APPEARANCE,
        LAST_ETAG,
        CONFORMANCE,
        STACK_VERSION
    };


    /**
     * Requests the device info status of a device in the mesh.
     *
     * @param dst The destination device.
     * @return Result code
     */
    public static int readDeviceInfo(int dst) {

        int sourceId = McpLayer.getInstance().getSourceId();
        // Opcode 0x09 with nextTransactionId() at 8. Waits for reply 0xa.
        Packet pkt = McpLayer.getInstance().createPacket(8 + 1, (byte)0x09, sourceId, dst);
        pkt.writeByte(McpLayer.getInstance().nextTransactionId(),8);
        return McpLayer.getInstance().sendRequest(pkt, 0xa);
    }

    /**
     * Set UUID, ValCode and Model of a device.
     *
     * @param dst The destination device
     * @return Result code
     */
    public static  int setDeviceInfo(int dst, int uuid, int valcode, int model){

        int sourceId = McpLayer.getInstance().getSourceId();
        // uuid, valcode and model are each written as one byte, so only their low 8 bits are sent.
        Packet pkt = McpLayer.getInstance().createPacket(8 + 4, (byte)0x12, sourceId, dst);
        pkt.writeInt(uuid,8,1,true);
        pkt.writeInt(valcode,9,1,true);
        pkt.writeInt(model,10,1,true);
        pkt.writeByte(McpLayer.getInstance().nextTransactionId(),11);
       return McpLayer.getInstance().sendRequest(pkt, 0x14);
    }

    /**
     * Set the UUID of the device
     * @param dst device address
     * @param firstWord two bytes written at offset 8
     * @param secondWord two bytes written at offset 10
     * @param firstByte one byte written at offset 12
     * @param secondByte one byte written at offset 13
     * @param thirdByte one byte written at offset 14
     * @return Result code
     */
    public static int setUuidInfo(int dst, int firstWord, int secondWord, int firstByte, int secondByte, int thirdByte) {
        int sourceId = McpLayer.getInstance().getSourceId();
        // 16 bytes: two 2-byte words at 8 and 10, three single bytes at 12-14, and
        // nextTransactionId() at 15.
        Packet pkt = McpLayer.getInstance().createPacket(8 + 8, (byte)GATTCONVERTER_OPCODE_UUID_PUT, sourceId, dst);
        pkt.writeInt(firstWord,8,2,true);
        pkt.writeInt(secondWord,10,2,true);
        pkt.writeInt(firstByte,12,1,true);
        pkt.writeInt(secondByte,13,1,true);
        pkt.writeInt(thirdByte,14,1,true);
        pkt.writeByte(McpLayer.getInstance().nextTransactionId(),15);
        return McpLayer.getInstance().sendRequest(pkt, 8);
    }

    /**
     * Sets the serial number of the device.
     * @param dst device
     * @param serialLow the eight bytes written at offset 8
     * @param serialHigh the two bytes written at offset 16
     * @return Result code
     */
    public static int setSerialNumber(int dst, long serialLow, int serialHigh) {

        // Masking with ~0L keeps all 64 bits, so the value is written unchanged.
        long maskedSerial = serialLow & ~0L;
        int sourceId = McpLayer.getInstance().getSourceId();
        // 18 bytes: 8 serial bytes at 8-15 and 2 at 16-17. There is no trailing
        // nextTransactionId() byte.
        Packet pkt = McpLayer.getInstance().createPacket(8 + 10, (byte)GATTCONVERTER_OPCODE_SERNUM_PUT, sourceId, dst);
        pkt.writeLong(maskedSerial,8,8,true);
        pkt.writeInt(serialHigh,16,2,true);
        return McpLayer.getInstance().sendRequest(pkt, 10);
    }

    public static int readDeviceInfoField(int dst, DEVICE_INFO_TEXT deviceInfoText) {

        int sourceId = McpLayer.getInstance().getSourceId();
        Packet pkt = McpLayer.getInstance().createPacket(8 + 2, (byte)11, sourceId, dst);
        pkt.writeByte((byte)deviceInfoText.ordinal(),8);
        pkt.writeByte(McpLayer.getInstance().nextTransactionId(),9);
        return McpLayer.getInstance().sendRequestWithState(pkt, 7, null, 0xd1);
    }
    /**
     * Sets signature of a certain device.
     *
     * @param dst       The destination device
     * @param signature The signature; its first 8 bytes are sent.
     */
    public static void setSignature(int dst, byte[] signature) {

        // Only null is rejected here. The first 8 bytes are copied, so callers must pass at least
        // 8.
        if (signature == null) {
            throw new IllegalArgumentException("Invalid signature.");
        }

        int sourceId = McpLayer.getInstance().getSourceId();
        Packet pkt = McpLayer.getInstance().createPacket(8 + 8, (byte)GATTCONVERTER_OPCODE_SIGNATURE_PUT, sourceId, dst);
        pkt.writeBytesFlagged(signature,0,8,8,false);
        // Enqueued without waiting for a reply.
        McpLayer.getInstance().forwardPacket(pkt);
    }

    /**
     * Requests firmware revisional string of a device
     * @param dst device
     * @return Result code
     */
    public static int readFirmwareRevision(int dst) {

        int sourceId = McpLayer.getInstance().getSourceId();
        Packet pkt = McpLayer.getInstance().createPacket(8 + 1, (byte)GATTCONVERTER_OPCODE_REVISION_GET, sourceId, dst);
        pkt.writeByte(McpLayer.getInstance().nextTransactionId(),8);
        return McpLayer.getInstance().sendRequest(pkt, 8);
    }

    /**
     * Requests device conformance status
     * @param dst device
     * @return Result code
     */
    public static int readConformance(int dst) {

        int sourceId = McpLayer.getInstance().getSourceId();
        Packet pkt = McpLayer.getInstance().createPacket(8 + 1, (byte)GATTCONVERTER_OPCODE_CONFORM_GET, sourceId, dst);
        pkt.writeByte(McpLayer.getInstance().nextTransactionId(),8);
        // Waits for reply 0x14, the same opcode setDeviceInfo waits for.
        return McpLayer.getInstance().sendRequest(pkt, 0x14);
    }
}
