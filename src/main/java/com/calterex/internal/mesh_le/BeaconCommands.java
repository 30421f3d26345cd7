package com.calterex.internal.mesh_le;

import android.os.Bundle;

import java.util.ArrayList;

public class BeaconCommands {

    /**
     * Highest fragment index the 4-bit sequence field can hold. sendBeacon rejects payloads that
     * need more than BEACON_CMD_LAST = 15 continuation fragments.
     */
    public static final int BEACON_CMD_LAST = 15;

    public enum BeaconType {
        CSR (0),
        I_BEACON (1),
        EDDY_STONE_URL (2),
        EDDY_STONE_UID (3),
        LTE (4),
        LUMICAST (5),
        RESERVED (6);

        private int value;

        BeaconType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Any value outside 0..5 maps to RESERVED, as does 6 itself, so decoding never throws.
         */
        public static BeaconType fromValue(int value) {

            BeaconType type = BeaconType.RESERVED;
            switch (value) {
                case 0:
                    type = CSR;
                    break;
                case 1:
                    type = I_BEACON;
                    break;
                case 2:
                    type = EDDY_STONE_URL;
                    break;
                case 3:
                    type = EDDY_STONE_UID;
                    break;
                case 4:
                    type = LTE;
                    break;
                case 5:
                    type = LUMICAST;
                    break;
            }
            return type;
        }
    }
    /**
     * Requests the beacon status for a given device.
     *
     * @param dst the id of the destination device.
     */
    public static int requestBeaconStatus(int dst) {

        // Sends opcode 100 and waits for a reply with opcode 101. Byte 8 carries the value of
        // nextTransactionId().
        int sourceId = McpLayer.getInstance().getSourceId();
        Packet pkt = McpLayer.getInstance().createPacket(9, (byte)100 , sourceId, dst);
        pkt.writeByte(McpLayer.getInstance().nextTransactionId(),8);
        return McpLayer.getInstance().sendRequest(pkt, 101);
    }

    /**
     * Sends a beacon. The Beacon data need to be fragmented into packets and sent as series of specific messages.
     * @param dst destination address
     * @param length payload id of the beacon
     * @param type the beacon type
     * @param offset assigned offset to the device
     * @param data all data of the beacon
     */

    public static int  sendBeacon (int dst, int length, BeaconType type, int offset, byte[] data){

        ArrayList<Packet> packets = new ArrayList<>();
        byte seq = 0, beaconType;
        Packet pkt;

        beaconType = (byte) type.getValue();
        if (data.length < 1) {
            throw new IllegalArgumentException("Payload data must not be empty!");
        }
        // Counts the fragments after the first, which carries 4 bytes. For 22 data bytes this is
        // ceil(18 / 9) = 2, so 3 packets are sent. Up to 4 bytes this is 0.
        int numPkts = (int) (Math.ceil((double) (data.length - 4) / 9.0));
        if (numPkts > BEACON_CMD_LAST) {
            throw new IllegalArgumentException("Maximum payload length exceeded!");
        }


        // The loop runs until every data byte is placed. seq numbers the fragments from 0 upwards.
        for (int currPos = 0; currPos < data.length; seq++) {
            int segLen;
            byte cond;
            // High nibble is numPkts and low nibble is the fragment index. For example, numPkts 2
            // and seq 1 give 0x21.
            cond = (byte) (( (numPkts & 0xf) << 4 ) | (seq & 0xf));

            // The first fragment layout is: cond at 8, length as 2 bytes at 9, type at 11, total
            // data length at 12, offset at 13, and up to 4 data bytes from 14. At most 139 bytes
            // pass the size check, so the total length fits in one byte.
            if (seq == 0) {
                segLen = 4;
                if (data.length - currPos < segLen) segLen = data.length - currPos;
                pkt = McpLayer.getInstance().createPacket(segLen + 14, (byte)102, McpLayer.getInstance().getSourceId(), dst);
                pkt.writeByte(cond, 8);
                pkt.writeInt(length, 9, 2, true);
                pkt.writeByte(beaconType, 11);
                pkt.writeByte((byte)data.length, 12);
                pkt.writeByte((byte)offset, 13);
                pkt.writeBytesFlagged(data,0,14,segLen,false);
            } else {
                // A continuation fragment holds cond at 8, then up to 9 data bytes from offset 9.
                segLen = 9;
                if (data.length - currPos < segLen) segLen = data.length - currPos;
                pkt = McpLayer.getInstance().createPacket(segLen + 9, (byte)102, McpLayer.getInstance().getSourceId(), dst);
                pkt.writeByte(cond, 8);
                pkt.writeBytesFlagged(data,currPos,9,segLen,false);
            }

            packets.add(pkt);
            currPos += segLen;
        }

        // the payload has to be prepared as an array of Packets

        Bundle extra = new Bundle();
        extra.putInt("DeviceIdSrc", dst);
        extra.putInt("BeaconPayloadId", length);
        extra.putByte("BeaconType", beaconType);
        extra.putInt("BeaconPayloadOffset", offset);

        Packet[] pktArray = packets.toArray(new Packet[packets.size()]);
        // All fragments are handed over in one call, together with the bundle describing the
        // beacon.
        return McpLayer.getInstance().sendMultiRequest(pktArray, 14, extra, 240, true);

    }

    /**
     * Sets the beacon type of the given device.
     *
     * @param dst the id of the destination device.
     */
    public static int setBeaconType(int dst, BeaconType type) {

        int sourceId = McpLayer.getInstance().getSourceId();
        byte bType = (byte) type.getValue();

        // Type at 8 and nextTransactionId() at 9. Waits for reply opcode 99.
        Packet pkt = McpLayer.getInstance().createPacket(10, (byte)98, sourceId, dst);
        pkt.writeByte(bType,8);
        pkt.writeByte(McpLayer.getInstance().nextTransactionId(),9);
        return McpLayer.getInstance().sendRequest(pkt, 99);
    }


    /**
     * Sets the beacon parameters of the given device.
     */
    public static int setBeaconParams(int dst, BeaconType type, byte period, int period_steps, byte intent, int newIntentPeriod) {

        int sourceId = McpLayer.getInstance().getSourceId();
        byte bType = (byte) type.getValue();

        // Layout is: type 8, period 9, period_steps 10-11, intent 12, newIntentPeriod 13,
        // nextTransactionId() 14. Only the low byte of newIntentPeriod is sent.
        Packet pkt = McpLayer.getInstance().createPacket(15, (byte)96, sourceId, dst);
        pkt.writeByte(bType,8);
        pkt.writeByte(period,9);
        pkt.writeInt(period_steps, 10,2,true);
        pkt.writeByte(intent, 12);
        pkt.writeByte((byte) newIntentPeriod, 13);
        pkt.writeByte(McpLayer.getInstance().nextTransactionId(),14);

        // Waits for the same reply opcode 99 as setBeaconType.
        return McpLayer.getInstance().sendRequest(pkt, 99);
    }

    /**
     * Requests beacon data for one type. Unlike the other requests, this goes through
     * sendPacketWithBundle with no bundle instead of sendAndAwait.
     */
    public static int getBeaconData(int dst, BeaconType type){

        int sourceId = McpLayer.getInstance().getSourceId();
        byte bType = (byte) type.getValue();

        Packet pkt = McpLayer.getInstance().createPacket(9, (byte)104, sourceId, dst);
        pkt.writeByte(bType,8);
        return McpLayer.getInstance().sendRequestWithState(pkt, 15, null, 243);
    }



}
