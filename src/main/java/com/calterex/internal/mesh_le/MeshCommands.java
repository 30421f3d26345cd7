/*
 * Sends mesh requests by building fixed-layout packets through the McpLayer singleton and passing
 * them to its send methods, returning their int results unchanged. Each packet carries an opcode
 * byte, the local source id and the destination, then fields from offset 8 with a fresh
 * transaction id from nextTransactionId. The two action senders first assemble a full action
 * record from the encoded MeshAction and store it with its ids in a Bundle. Only the record's
 * first eight bytes go in the packet. fromMeshTime and toMeshTime shift seconds by a fixed offset
 * in opposite directions.
 */
package com.calterex.internal.mesh_le;

import android.os.Bundle;

import com.calterex.csrmesh2.MeshAction;

/**
 * These API calls send device-specific commands.
 */

public final class MeshCommands {
    static int LAST_SEGMENT_FLAG = 0x20;
    static int CONFIG_OPCODE = 0xC0;
    public static int MODEL_NUMBER = 0x22;
    private static int RESPONSE_OPCODE = 0x0B;
    static int MAX_SEGMENTS = 0x03;

    /**
     * This is a 9-byte packet with opcode 0x52 and the transaction id at offset 8. The number
     * passed with it, 0x53, is one above the opcode byte, as 0x55 is for 0x54 below.
     */
    public static int sendRequest(int dst) {
        Packet packet = McpLayer.getInstance().createPacket(9, (byte) 0x52, McpLayer.getInstance().getSourceId(), dst);
        packet.writeInt(McpLayer.getInstance().nextTransactionId(), 8, 1, false);
        return McpLayer.getInstance().sendRequest(packet, 0x53);
    }

    @SuppressWarnings("SameParameterValue")
    public static int sendValueCommand(int dst, int value) {
        // The packet is 13 bytes: value fills offsets 8..11 and the transaction id goes in byte
        // 12.
        Packet packet = McpLayer.getInstance().createPacket(13, (byte) 0x54, McpLayer.getInstance().getSourceId(), dst);
        packet.writeInt(value, 8, 4, true);
        packet.writeInt(McpLayer.getInstance().nextTransactionId(), 12, 1, false);

        return McpLayer.getInstance().sendRequest(packet, 0x55);
    }

    /**
     * Sends an ACTION. The ACTION is the same for instant actions and timed actions, only the
     * payload differs.
     */
    public static int sendAction(int dst, int actionId, MeshAction action, int direction, int easing, int repeat) {

        Bundle bundle = new Bundle();
        byte[] payload = McpLayer.getInstance().getPayload(action);
        int instantEvent = 0x04;
        int fadeEvent = 0x05;

        int eventType;

        // A zero easing selects the instant event and leaves out the easing and repeat fields; any
        // other value selects the fade event.
        if (easing == 0) {
            eventType = instantEvent;
        } else {
            eventType = fadeEvent;
        }

        // The record holds a version byte, a length byte, the payload, the event type and four
        // direction bytes. Fades add three easing bytes and two repeat bytes. With a 4-byte
        // payload this gives 11 bytes for instant or 16 for fade.
        int payloadSize = payload.length + 7 + (eventType == fadeEvent ? 5 : 0);

        byte[] outPayload = new byte[payloadSize];

        int versionAndAction = 0;
        ByteArrayUtil.writeInt(versionAndAction, outPayload, 0, 1, true);
        // The length byte counts the payload minus two, so a 4-byte payload records 2.
        int numBytes = payload.length - 2;
        ByteArrayUtil.writeInt(numBytes, outPayload, 1, 1, true);
        ByteArrayUtil.copyBytes(payload, 0, outPayload, 2, payload.length, false);

        ByteArrayUtil.writeInt(eventType, outPayload, 2 + payload.length, 1, true);
        ByteArrayUtil.writeInt(direction, outPayload, 2 + payload.length + 1, 4, true);

        if (eventType == fadeEvent) {
            ByteArrayUtil.writeInt(easing, outPayload, 2 + payload.length + 1 + 4, 3, true);
            ByteArrayUtil.writeInt(repeat, outPayload, 2 + payload.length + 1 + 4 + 3, 2, true);
        }

        bundle.putByteArray("Payload", outPayload);
        bundle.putInt("DeviceIdSrc", dst);
        bundle.putInt("ActionID", actionId);
        byte transactionId = McpLayer.getInstance().nextTransactionId();
        bundle.putInt("TID", transactionId);

        int payloadMax = 8;
        // At most eight bytes of the record fit in the packet. An 11-byte record sends its first 8
        // bytes in an 18-byte packet, with the action id at offset 8 and the transaction id at
        // offset 17. The whole record travels in the bundle.
        int bytesToTransfer = (payloadMax < outPayload.length ? payloadMax : outPayload.length);
        Packet packet = McpLayer.getInstance().createPacket(10 + bytesToTransfer, (byte) 0x50, McpLayer.getInstance().getSourceId(), dst);

        packet.writeInt(actionId, 8, 1, true);
        packet.writeBytesFlagged(outPayload, 0, 9, bytesToTransfer, false);
        packet.writeInt(transactionId, 9 + bytesToTransfer, 1, false);

        return McpLayer.getInstance().sendRequestWithState(packet, 0x0C, bundle,
                235);
    }

    @SuppressWarnings("SameParameterValue")
    public static int sendActionAtTime(int dst, int actionId, MeshAction action, long time, int timeAsEvent, int fade) {
        Bundle bundle = new Bundle();
        byte[] payload = McpLayer.getInstance().getPayload(action);
        int instantEvent = 0x02;
        int fadeEvent = 0x03;

        // The record layout matches sendAction. A zero timeAsEvent selects the instant event and
        // drops the five trailing bytes, so the record is the payload length plus 7.
        int outPayloadLength = payload.length + 7 + (timeAsEvent == 0x00 ? 0 : 5);

        byte[] outPayload = new byte[outPayloadLength];

        int versionAndAction = 0;
        ByteArrayUtil.writeInt(versionAndAction, outPayload, 0, 1, true);
        int numBytes = payload.length - 2;
        ByteArrayUtil.writeInt(numBytes, outPayload, 1, 1, true);
        ByteArrayUtil.copyBytes(payload, 0, outPayload, 2, payload.length, false);

        ByteArrayUtil.writeInt(timeAsEvent == 0 ? instantEvent : fadeEvent, outPayload, 2 + payload.length, 1, true);
        // The time is shifted to the mesh epoch and written in four bytes; a Unix time 100 seconds
        // past the offset is written as 100.
        ByteArrayUtil.writeLong(MeshCommands.fromMeshTime(time), outPayload, 2 + payload.length + 1, 4, true);

        if ((timeAsEvent != 0x00)) {
            ByteArrayUtil.writeInt(timeAsEvent, outPayload, 2 + payload.length + 1 + 4, 3, true);
            ByteArrayUtil.writeInt(fade, outPayload, 2 + payload.length + 1 + 4 + 3, 2, true);
        }

        bundle.putByteArray("Payload", outPayload);
        bundle.putInt("DeviceIdSrc", dst);
        bundle.putInt("ActionID", actionId);
        byte transactionId = McpLayer.getInstance().nextTransactionId();
        bundle.putInt("TID", transactionId);

        int payloadMax = 8;
        int bytesToTransfer = (payloadMax < outPayload.length ? payloadMax : outPayload.length);
        Packet packet = McpLayer.getInstance().createPacket(10 + bytesToTransfer, (byte) 0x50, McpLayer.getInstance().getSourceId(), dst);

        packet.writeInt(actionId, 8, 1, true);
        packet.writeBytesFlagged(outPayload, 0, 9, bytesToTransfer, false);
        packet.writeInt(transactionId, 9 + bytesToTransfer, 1, true);

        return McpLayer.getInstance().sendRequestWithState(packet, 0x0C, bundle, 235);

    }

    @SuppressWarnings("SameParameterValue")
    public static int sendConfig(int dst, int configValue) {

        // The packet is 10 bytes: configValue at offset 8 and the transaction id at offset 9. It
        // is sent with no bundle.
        Packet packet = McpLayer.getInstance().createPacket(10, (byte) 0x56, McpLayer.getInstance().getSourceId(), dst);

        packet.writeInt(configValue, 8, 1, true);
        packet.writeInt(McpLayer.getInstance().nextTransactionId(), 9, 1, false);

        return McpLayer.getInstance().sendRequestWithState(packet, 0x0D, null, 234);
    }

    // 1420070400 seconds is 1 Jan 2015.
    public static long fromMeshTime(long timeInUnixEpoch) {
        // Converts Unix seconds to seconds since the offset, so 1420070460 becomes 60. toMeshTime
        // adds the offset back, so the two are inverses.
        return timeInUnixEpoch - 1420070400L;
    }

    @SuppressWarnings("unused")
    public static long toMeshTime(long timeInCsrEpoch) {
        return timeInCsrEpoch + 1420070400L;
    }
}
