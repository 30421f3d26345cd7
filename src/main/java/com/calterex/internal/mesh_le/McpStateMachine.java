/*
 * Runs the request and response exchanges of mesh channel 2 as a state machine. Each state maps an
 * opcode key, read from byte 7 of a packet (or two bytes when the opcode is extended), to a
 * handler. The handler parses the packet, posts a Message with a Bundle to the out handler, and
 * may return reply packets for the channel to send. The idle state relays traffic that no request
 * asked for, and the other states wait for one kind of reply. Handlers share state across packets:
 * stream counters, a fragment list for multi-packet replies, a buffered outgoing batch for beacon
 * payload resends, and partial action data. Handlers drive transitions through requestFinish,
 * requestAbort, setState and scheduleResend, and initMachine clears the shared state.
 */
package com.calterex.internal.mesh_le;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calterex.csrmesh2.SensorValue;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * State machine instance tracking messages of type 0x0002: MCP.
 */
final class McpStateMachine extends Channel {

    /**
     * Holds the batch last passed to onBatchReceived. flushAllHandler and BeaconPayloadHandler
     * resend from it, BeaconPayloadHandler nulls entries an ACK mask leaves out, and initMachine
     * or a zero ACK mask drops it.
     */
    private Packet[] packetBuffer;
    /**
     * Each handler is created once per machine and registered against opcodes in the constructor.
     * One instance can serve several states; for example sensorValueHandler answers opcodes 38 and
     * 40 in idle and opcode 40 in state 8.
     */
    private final PacketBuilder streamStartHandler = new StreamStartHandler();
    private final PacketBuilder streamDataHandler = new StreamDataHandler();
    private final PacketBuilder datagramHandler = new DatagramHandler();
    private final PacketBuilder datastreamHandler = new DatastreamHandler();
    private final PacketBuilder relayHandler = new RelayHandler();
    private final BundlePacketBuilder datastreamStartHandler = new DatastreamStartHandler();
    private final PacketBuilder dataStreamEndHandler = new DatastreamEndHandler();
    private final PacketBuilder beaconPayloadSetHandler = new BeaconPayloadHandler();
    /**
     * Packet source for state 14. It calls onPacketReceived on each non-null buffered packet and
     * collects them in buffer order. The last non-null packet decides the outcome: if its
     * getRetries() is zero, the collection is discarded and the request completes; otherwise the
     * collected packets are returned for sending.
     */
    private final PacketSource flushAllHandler = new PacketSource() {
        @Override
        Packet[] takePackets() {
            Packet lastPacket = null;
            ArrayList<Packet> packets = new ArrayList<>();
            if (packetBuffer != null) {
                for (Packet packet : packetBuffer) {
                    if (packet != null) {
                        onPacketReceived(packet);
                        packets.add(packet);
                        lastPacket = packet;
                    }
                }
                // Example: with a buffer of [p0, null, p1], p1 is the last packet. If p1 still has
                // 2 retries, the method returns [p0, p1]; if p1 has 0 retries, the list is cleared
                // and control falls through to completeCurrent.
                if (lastPacket != null && lastPacket.getRetries() == 0) {
                    packets.clear();
                } else if (lastPacket != null) {
                    Packet[] ret = new Packet[packets.size()];
                    int i = 0;
                    for (Packet packet : packets) {
                        onPacketReceived(packet);
                        ret[i++] = packet;
                    }
                    return ret;
                }
            }
            // Reached when the buffer is null, holds only nulls, or its last packet has no retries
            // left. The current request completes and nothing is sent.
            completeCurrent();
            return null;
        }
    };
    /**
     * Enter action for states 15 and 16. It creates the shared fragments list the first time and
     * empties it on later entries, so each reassembly starts with no leftover fragments. Both
     * fragment handlers add to this list without a null check, so they rely on this action having
     * run.
     */
    private final BundlePacketBuilder fragmentResetHandler = new BundlePacketBuilder() {
        @Override
        Packet[] buildPackets(final Bundle dataStore) {
            if (fragments == null) {
                fragments = new ArrayList<>();
            } else {
                fragments.clear();
            }
            return null;
        }
    };

    /**
     * Packet source for states 15 and 16. It empties the fragment list, zeroes both reassemblers'
     * counters, completes the current request and sends nothing, so a later reassembly cannot mix
     * in stale fragments or lengths.
     */
    private final PacketSource beaconResetHandler = new PacketSource() {
        @Override
        Packet[] takePackets() {
            if (fragments != null) {
                fragments.clear();
            }
            proxyFragmentHandler.reset();
            beaconFragmentHandler.reset();

            completeCurrent();
            return null;
        }
    };

    private BeaconFragmentHandler beaconFragmentHandler = new BeaconFragmentHandler();
    private final ProxyFragmentHandler proxyFragmentHandler = new ProxyFragmentHandler();
    private final PacketBuilder configInfoHandler = new ConfigInfoHandler();
    private final PacketBuilder sensorValueHandler = new SensorValueHandler();
    private final PacketBuilder proposedOpcodesHandler = new ProposedOpcodesHandler();
    private final PacketBuilder flushResultHandler = new FlushResultHandler();
    private final PacketBuilder interestHandler = new InterestHandler();
    private final PacketBuilder diagnosticHandler = new DiagnosticHandler();
    private final PacketBuilder watchdogHandler = new WatchdogHandler();
    private final PacketBuilder deviceTypeHandler = new DeviceTypeHandler();
    private final PacketBuilder actuatorValueHandler = new ActuatorValueHandler();
    private final PacketBuilder sensorTypesReplyHandler = new SensorTypesHandler();
    private final PacketBuilder actuatorTypesReplyHandler = new ActuatorTypesHandler();
    private final PacketBuilder actionTxHandler = new ActionTxHandler();
    /**
     * Collects payload bytes of incoming action segments across ActionRxHandler calls. The first
     * segment starts it, later segments append to it, and it returns to null once the last segment
     * has been reported.
     */
    byte[] actionData = null;
    private final PacketBuilder actionRxHandler = new ActionRxHandler();
    private final PacketBuilder neighbourInfoHandler = new NeighbourInfoHandler();

    /**
     * Passes channel number 2 to Channel, then registers every state by numeric id with its opcode
     * handlers. The byte values given to putHandler are compared with the key that extractStateKey
     * returns, so negative values such as -17 match sign-extended opcode bytes.
     */
    McpStateMachine(long timeout, Handler client) {
        super(2, timeout, client);
        // State 2 is idle. Opcodes with no entry go to relayHandler. The putHandlerByOpcode
        // entries pair the -17 prefix with a second byte, and -17 on its own is also registered
        // for diagnosticHandler.
        addState(2, "MCP: IDLE")
                .setDefaultHandler(relayHandler)
                .putHandler((byte) 112, streamStartHandler)
                .putHandler((byte) 115, datagramHandler)
                .putHandler((byte) 113, streamDataHandler)
                .putHandler((byte) 38, sensorValueHandler)
                .putHandler((byte) 40, sensorValueHandler)
                .putHandlerByOpcode((byte) -17, (byte) 17, flushResultHandler)
                .putHandlerByOpcode((byte) -17, (byte) 16, proposedOpcodesHandler)
                .putHandlerByOpcode((byte) -17, (byte) 3, neighbourInfoHandler)
                .putHandler((byte) 26, deviceTypeHandler)
                .putHandlerByOpcode((byte) -17, (byte) 48, interestHandler)
                .putHandler((byte) 12, configInfoHandler)
                .putHandler((byte) 53, actuatorValueHandler)
                .putHandler((byte) 33, sensorTypesReplyHandler)
                .putHandler((byte) 49, actuatorTypesReplyHandler)
                .putHandler((byte) 80, actionRxHandler)
                .putHandler((byte) -17, diagnosticHandler)
                .putHandler((byte) 0, watchdogHandler);
        // Entering state 3 runs datastreamStartHandler, which rewinds the send offset and enables
        // resend. Each opcode 114 acknowledgement then makes DatastreamHandler send the next
        // chunk.
        addState(3, "MCP:DATASTREAM")
                .putHandler((byte) 114, datastreamHandler)
                .setEnterAction(datastreamStartHandler)
                .markReady();
        // While an action is being sent, each opcode 81 acknowledgement from the target releases
        // the next segment through ActionTxHandler.
        addState(12, "MCP:ACTION TX")
                .putHandler((byte) 81, actionTxHandler);
        addState(13, "MCP:ACTION RX")
                .putHandler((byte) 80, actionRxHandler);
        // State 6 is entered from DatastreamHandler after the final stream-start packet. It waits
        // for an opcode 114 reply that reports how many bytes the peer received.
        addState(6, "MCP:FLUSH END")
                .putHandler((byte) 114, dataStreamEndHandler);
        addStateWithLimit(7, "MCP:CONFIG GET INFO", 209)
                .putHandler((byte) 12, configInfoHandler);
        // StreamStartHandler moves the machine here when an incoming stream begins, so further
        // start and data packets keep updating streamPosition.
        addState(4, "MCP: STREAM RX")
                .putHandler((byte) 112, streamStartHandler)
                .putHandler((byte) 113, streamDataHandler)
                .markReady();
        addStateWithLimit(8, "MCP: WAIT SENSOR VALUE", 217)
                .putHandler((byte) 40, sensorValueHandler);
        addStateWithLimit(10, "MCP: WAIT ACTUATOR VALUE", 221)
                .putHandler((byte) 53, actuatorValueHandler);
        addStateWithLimit(9, "MCP: WAIT SENSOR TYPES", 218)
                .putHandler((byte) 33, sensorTypesReplyHandler);
        addStateWithLimit(11, "MCP: WAIT ACTUATOR TYPES", 220)
                .putHandler((byte) 49, actuatorTypesReplyHandler);
        // State 14 sends buffered beacon payload packets through flushAllHandler, and opcode 103
        // acknowledgements decide which of them are sent again.
        addStateWithLimit(14, "MCP:SET BEACON PAYLOAD", 240)
                .setPacketSource(flushAllHandler)
                .putHandler((byte) 103, beaconPayloadSetHandler);
        // States 15 and 16 share the same enter action and packet source. They differ only in
        // which reassembler receives the fragments: opcode 102 goes to the beacon reassembler,
        // opcode 111 to the proxy one.
        addStateWithLimit(15, "MCP:GET BEACON PAYLOAD", 243)
                .setEnterAction(fragmentResetHandler)
                .setPacketSource(beaconResetHandler)
                .putHandler((byte) 102, beaconFragmentHandler);
        addStateWithLimit(16, "MCP:GET PROXY FROM DEVICES", 247)
                .setEnterAction(fragmentResetHandler)
                .setPacketSource(beaconResetHandler)
                .putHandler((byte) 111, proxyFragmentHandler);
        addStateWithLimit(17, "MCP: DIAGNOSTIC STATS", 259)
                .putHandler((byte) -17, diagnosticHandler);

        addStateWithLimit(18, "MCP: WATCHDOG MESSAGE STATS", 262)
                .putHandler((byte) 0, watchdogHandler);

    }

    /**
     * Builds a type index from two bytes with data[0] as the low byte, then looks it up in
     * SensorType.values(). An index outside the array throws and yields null, and callers skip
     * null. data[1] is not masked, so a high bit in it gives a negative index and also yields
     * null. Example: {0x03, 0x00} gives index 3.
     */
    private SensorValue.SensorType parseSensorType(byte[] data) {
        int sensorTypeId = (data[1] << 8) | (data[0] & 0xff);
        SensorValue.SensorType ret;
        SensorValue.SensorType values[] = SensorValue.SensorType.values();
        try {
            ret = values[sensorTypeId];
        } catch (Exception e) {
            ret = null;
        }
        return ret;
    }


    /**
     * The key is normally the single opcode byte at offset 7, sign-extended to an int. When
     * McpLayer.isExtended reports an extended opcode, the key becomes two bytes read from offset
     * 7, and a packet of 8 bytes or fewer is rejected with IllegalArgumentException.
     */
    @Override
    protected int extractStateKey(final Packet packet) {
        final byte e = packet.readByte(7);
        int ret = e;
        if (McpLayer.isExtended(e)) {
            if (packet.getLength() > 8) {
                ret = packet.readInt(7, 2, false);
            } else {
                throw new IllegalArgumentException("Two byte opcode expected.");
            }
        }
        return ret;
    }

    /**
     * Posts message code 224 with this machine's request handle, so the client can match the reset
     * to its request.
     */
    @Override
    void onReset() {
        Bundle b = new Bundle();
        Message m = Message.obtain(getOutHandler(),
                224);
        b.putInt("MESHREQUESTID", getUniqueHandle());
        m.setData(b);
        m.sendToTarget();
    }

    /**
     * Besides the base reset, this zeroes both stream counters, nulls every buffered packet before
     * dropping the buffer, and empties the fragment list while keeping the list object.
     */
    @Override
    void initMachine(final long time) {
        super.initMachine(time);
        streamOffset = 0;
        streamPosition = 0;
        if (packetBuffer != null) {
            Arrays.fill(packetBuffer, null);
            packetBuffer = null;
        }
        if (fragments != null) {
            fragments.clear();
        }
    }

    /**
     * A null batch leaves the previous buffer in place. The array reference itself is stored, so
     * entries later nulled by BeaconPayloadHandler change the caller's array.
     */
    @Override
    void onBatchReceived(Packet[] packets) {
        if (packets != null) {
            packetBuffer = packets;
        }
    }

    /**
     * Relays a packet only while the machine is idle and only when McpLayer ignores its opcode
     * key, taken to 16 bits. Masking turns a negative byte key into its unsigned 16-bit form, for
     * example -17 into 0xFFEF. The posted bytes start at offset 7, so the opcode is included. The
     * method returns whether the packet was relayed.
     */
    protected boolean relayDatagram(final int stateId, final Packet packet) {
        if (getCurrentStateId() == 2
                && McpLayer.getInstance().isIgnored(stateId & 0xFFFF)) {
            // The copy has the payload length minus the 7 header bytes, which hold the source id
            // at offsets 3-4 and the destination id at offsets 5-6.
            final byte data[] = new byte[packet.copyPayload().length - 7];
            System.arraycopy(packet.copyPayload(), 7, data, 0, data.length);
            final Message m = Message.obtain(getOutHandler(),
                    265);
            final Bundle b = new Bundle();
            final int deviceId = packet.readInt(3, 2, true);
            final int destId = packet.readInt(5, 2, true);
            b.putInt("DeviceIdSrc", deviceId);
            b.putInt("DESTDEVICEID", destId);
            b.putByteArray("DatagramOctets", data);
            m.setData(b);
            m.sendToTarget();
            return true;
        }
        return false;
    }

    /**
     * Posts message code 201 for an outgoing request, with the reply code the client should
     * expect, the destination id and the request handle. In state 1 the expected code comes from
     * McpMessageProcessor's entry for getExpectedResponseOp; in every other state it is
     * getClientResponse.
     */
    @Override
    void processPacket(final Packet spec) {
        final Bundle b;
        final Message m;
        if (getCurrentStateId() == 1) {
            final int e = McpMessageProcessor.find(getExpectedResponseOp()).getOpcode();
            b = new Bundle();
            m = Message.obtain((getOutHandler()),
                    201);
            b.putInt("_EXPECTEDMESSAGE", e);
            b.putInt("DESTDEVICEID", McpLayer.getInstance().getDeviceIdForSend(spec));
            b.putInt("MESHREQUESTID", getUniqueHandle());
            m.setData(b);
        } else {
            b = new Bundle();
            m = Message.obtain((getOutHandler()),
                    201);
            b.putInt("_EXPECTEDMESSAGE", getClientResponse());
            b.putInt("DESTDEVICEID", McpLayer.getInstance().getDeviceIdForSend(spec));
            b.putInt("MESHREQUESTID", getUniqueHandle());
            m.setData(b);
        }
        m.sendToTarget();
    }

    /**
     * Reads a fixed layout. The page byte is at offset 9, followed by two neighbour entries, each
     * a 2-byte id, a 1-byte rate and a 1-byte RSSI, starting at offsets 10 and 14. It posts code
     * 233 and finishes the request without replying.
     */
    private class NeighbourInfoHandler extends PacketBuilder {
        @Override
        Packet[] buildPackets(Packet packet, Bundle b, int stateId) {
            final int deviceId = packet.readInt(3, 2, true);
            int page = packet.readInt(9, 1, false);
            int neighbour1Id = packet.readInt(10, 2, false);
            int neighbour1Rate = packet.readInt(12, 1, false);
            int neighbour1Rssi = packet.readInt(13, 1, false);
            int neighbour2Id = packet.readInt(14, 2, false);
            int neighbour2Rate = packet.readInt(16, 1, false);
            int neighbour2Rssi = packet.readInt(17, 1, false);
            final Bundle b1 = new Bundle();
            final Message m = Message.obtain((getOutHandler()),
                    233);
            b1.putInt("DeviceIdSrc", deviceId);
            b1.putInt("PART", page);
            b1.putInt("NEIGHBOUR1_ID", neighbour1Id);
            b1.putInt("NEIGHBOUR1_RATE", neighbour1Rate);
            b1.putInt("NEIGHBOUR1_RSSI", neighbour1Rssi);
            b1.putInt("NEIGHBOUR2_ID", neighbour2Id);
            b1.putInt("NEIGHBOUR2_RATE", neighbour2Rate);
            b1.putInt("NEIGHBOUR2_RSSI", neighbour2Rssi);
            m.setData(b1);
            m.sendToTarget();
            requestFinish();
            return null;
        }
    }

    /**
     * Reassembles an action that arrives in segments. In the sequence byte at offset 8, bits 6-7
     * give the segment number (zero means first), LAST_SEGMENT_FLAG marks the last segment, and
     * the low five bits carry the action id. Data runs from offset 9 up to the final byte, which
     * is a transaction id echoed back in the acknowledgement.
     */
    private class ActionRxHandler extends PacketBuilder {
        @Override
        Packet[] buildPackets(Packet packet, Bundle b, int stateId) {

            final int seqNumber = packet.readInt(8, 1, false);
            final int actionTargetDevice = packet.readInt(5, 2, true);
            final int deviceId = packet.readInt(3, 2, true);
            final byte data[] = packet.readBytes(9, packet.getLength() - 9 - 1, false);
            final byte tid = packet.readByte(packet.copyPayload().length - 1);
            // A first segment discards any earlier partial data and starts again. A later segment
            // is appended, but if no first segment came before it, the method returns null and
            // sends no acknowledgement. Example: segments of 8 and 3 bytes give an 11-byte
            // actionData.
            if ((seqNumber & 0xC0) == 0) {
                actionData = new byte[data.length];
                System.arraycopy(data, 0, actionData, 0, data.length);
            } else {
                if (actionData == null) {
                    return null;
                }
                final byte tmp[] = new byte[actionData.length + data.length];
                System.arraycopy(actionData, 0, tmp, 0, actionData.length);
                System.arraycopy(data, 0, tmp, actionData.length, data.length);
                actionData = tmp;
            }
            
            
            if ((seqNumber & MeshCommands.LAST_SEGMENT_FLAG) == MeshCommands.LAST_SEGMENT_FLAG) {
                Bundle b1 = new Bundle();
                Message m = Message.obtain((getOutHandler()),
                        234);
                b1.putInt("MESHREQUESTID", getUniqueHandle());
                b1.putInt("DeviceIdSrc", deviceId);
                // The reported id is the low five bits plus one. Example: sequence byte 0x25 has
                // low bits 5, so ActionId is 6.
                b1.putInt("ActionId", (seqNumber & 0x1F) + 1);
                
                // Extract out the number of bytes we need in order to know how many length bytes we need to extract. 
                int numOcts = ByteArrayUtil.readInt(actionData, 1, 1, false);
                // In actionData, byte 1 holds numOcts and the action bytes start at offset 2.
                // After them come a 2-byte length, a 1-byte time flag, a 4-byte start time, a
                // 3-byte repeat time and a 2-byte repeat count. Example with numOcts 5: length at
                // 7, flag at 9, start at 10, repeat time at 14, count at 17, so the recurring
                // fields need a total length of exactly 19.
                final int offsetOfLengthInBytes = numOcts + 2;
                final int targetDevice = ByteArrayUtil.readInt(actionData, 2, 2, true);
                final int offsetOfActionTimedFlag = offsetOfLengthInBytes + 2;
                final int offsetOfStartTime = offsetOfActionTimedFlag + 1;
                final int offsetOfRecurringTime = offsetOfStartTime + 4;
                final int offsetOfRecurringNum = offsetOfRecurringTime + 3; 
                final int timeFlag = ByteArrayUtil.readInt(actionData, offsetOfActionTimedFlag, 1, true);
                b1.putInt("ACTIONTIMETYPE", timeFlag);
                final int start = ByteArrayUtil.readInt(actionData, offsetOfStartTime, 4, true);
                // Flags 2 and 3 have their start converted with toMeshTime, and flags 4 and 5
                // store the raw value. Any other flag puts no start time in the bundle.
                if (timeFlag == 2 || timeFlag == 3) {
                    b1.putLong("ACTIONSTARTTIME", MeshCommands.toMeshTime((long) start));
                } else if (timeFlag == 4 || timeFlag == 5) {
                    b1.putLong("ACTIONSTARTTIME", start);
                }
                b1.putInt("ACTIONTARGETDEVID", targetDevice);
                // Flags 3 and 5 are the recurring forms. Their repeat fields are read only if the
                // array ends exactly after the repeat count; otherwise an error is logged and the
                // bundle carries no repeat data.
                if (timeFlag == 3 || timeFlag == 5) {
                    if (actionData.length == offsetOfRecurringNum + 2) {
                        long recurringTime = ByteArrayUtil.readInt(actionData, offsetOfRecurringTime, 3, true) & ~0;
                        b1.putLong("ACTIONREPEATTIME", recurringTime);
                        int recurringCount = ByteArrayUtil.readInt(actionData, offsetOfRecurringNum, 2, true);
                        b1.putInt("ACTIONNUMREPEATS", recurringCount);
                    } else {
                        Log.e("Mesh:McpStateMachine", "Invalid packet received. Action time type indicates recurring fields should be present.");
                    }
                }
                // The bytes from offset 2 up to the length-field offset are passed to
                // MeshActionParser, and the parsed action goes out as a Parcelable.
                b1.putParcelable("Action",
                        MeshActionParser.parseAction(ByteArrayUtil.copyRange(actionData, 2, offsetOfLengthInBytes, false)));
                m.setData(b1);
                m.sendToTarget();
                // Clearing the data lets the next first segment start fresh. requestAbort ends the
                // request, but the acknowledgement below is still returned for this last segment.
                actionData = null;
                requestAbort();
            }
            // The 10-byte opcode 81 acknowledgement goes back to the sender, echoing the sequence
            // byte at offset 8 and the transaction id at offset 9.
            Packet ret = McpLayer.getInstance().createPacket(10,
                    (byte) 81, McpLayer.getInstance().getSourceId(), deviceId);
            ret.writeInt(seqNumber, 8, 1, true);
            ret.writeInt(tid, 9, 1, false);
            return new Packet[]{ret};

        }
    }

    /**
     * Sends a request's Payload in segments of at most 8 bytes, releasing the next one on each
     * opcode 81 acknowledgement. An acknowledgement is ignored unless its sequence byte contains
     * every bit of the request's ActionID. A null payload returns nothing, and scheduleResend runs
     * only after both checks pass.
     */
    public class ActionTxHandler extends PacketBuilder {
        @Override
        Packet[] buildPackets(Packet packet, Bundle b, int stateId) {
            byte[] action = b.getByteArray("Payload");

            final int seqNumber = packet.readInt(8, 1, false);
            final int actionID = b.getInt("ActionID");
            if (action == null) {
                return null;
            }

            if ((actionID & seqNumber) != actionID) {
                return null;
            }

            scheduleResend();

            // The acknowledged segment number comes from bits 6-7, and the next one is that plus
            // one. Example with a 20-byte payload and MAX_SEGMENTS above 2: an ack of segment 0
            // sends bytes 8-15, an ack of segment 1 sends bytes 16-19 with the last flag set, and
            // an ack of segment 2 gives 24 ≥ 20, so code 235 is posted and the request finishes.
            int segmentNumber = (seqNumber >> 6) & 0x03;
            if (segmentNumber < 0 || segmentNumber > MeshCommands.MAX_SEGMENTS) {
                return null;
            }

            if (++segmentNumber >= MeshCommands.MAX_SEGMENTS || segmentNumber * 8 >= action.length) {
                Bundle b1 = new Bundle();
                Message m = Message.obtain((getOutHandler()),
                        235);
                final int deviceId = packet.readInt(3, 2, true);
                b1.putInt("DeviceIdSrc", deviceId);
                b1.putInt("MESHREQUESTID", getUniqueHandle());
                b1.putInt("ActionId", actionID + 1);
                m.setData(b1);
                m.sendToTarget();
                requestFinish();
                return null;
            }
            int size = Math.min(8, (action.length - (segmentNumber * 8)));
            int newpos = segmentNumber * 8 + size;
            int segmentStatus = (((newpos == action.length) ? 1 : 0) << 5);
            // The segment number goes in bits 6-7, the last flag in bit 5 and the action id in
            // bits 0-4. Example: segment 2, last, id 5 gives 0x80 | 0x20 | 0x05 = 0xA5.
            int segStat = (segmentNumber & 0x03) << 6 | segmentStatus;
            segStat |= actionID & 0x1F;
            final int deviceId = packet.readInt(3, 2, true);
            // The packet is 10 + size bytes: the status byte at offset 8, the data at offsets 9 to
            // 8+size, and the request's TID right after the data.
            Packet ret = McpLayer.getInstance().createPacket(10 + size,
                    (byte) 80, McpLayer.getInstance().getSourceId(), deviceId);
            ret.writeInt(segStat, 8, 1, true);
            ret.writeBytesFlagged(action, segmentNumber * 8, 9, size, false);
            int tid = b.getInt("TID");
            ret.writeInt(tid, 9 + size, 1, false);
            return new Packet[]{ret};

        }
    }

    /**
     * Reads the payload from offset 8 up to, but not including, the final byte as 2-byte type ids,
     * using parseSensorType. Ids it cannot map are dropped, and an odd trailing byte is ignored.
     * The ordinals are posted under the client response code and the request finishes. Example: a
     * 5-byte payload gives two ids.
     */
    private class ActuatorTypesHandler extends PacketBuilder {
        @Override
        Packet[] buildPackets(Packet packet, Bundle b, int stateId) {
            byte[] payload;
            ArrayList<Integer> presetTypesList = new ArrayList<>();
            payload = packet.readBytes(8, packet.getLength() - 8 - 1, false);
            int i = 0;
            SensorValue.SensorType sensorType = null;
            for (int p = 0; p < payload.length / 2; p++) {
                byte[] sensorVal = Arrays.copyOfRange(payload, i, i + 2);
                sensorType = parseSensorType(sensorVal);
                if (sensorType != null) {
                    presetTypesList.add(sensorType.ordinal());
                }
                i += 2;
            }
            final Bundle b1 = new Bundle();
            final Message m = Message.obtain((getOutHandler()), getClientResponse());
            final int deviceId = packet.readInt(3, 2, true);
            b1.putInt("DeviceIdSrc", deviceId);
            b1.putInt("MESHREQUESTID", getUniqueHandle());
            b1.putIntegerArrayList("Types", presetTypesList);
            m.setData(b1);
            m.sendToTarget();
            requestFinish();
            return null;
        }
    }

    /**
     * Parses the reply the same way as ActuatorTypesHandler: 2-byte ids from offset 8, excluding
     * the final byte, with unmapped ids dropped. The ordinals are posted under the client response
     * code and the request finishes.
     */
    private class SensorTypesHandler extends PacketBuilder {
        @Override
        Packet[] buildPackets(Packet packet, Bundle b, int stateId) {
            byte[] payload;
            ArrayList<Integer> presetTypesList = new ArrayList<>();
            payload = packet.readBytes(8, packet.getLength() - 8 - 1, false);
            int i = 0;
            SensorValue.SensorType sensorType = null;
            for (int p = 0; p < payload.length / 2; p++) {
                byte[] sensorVal = Arrays.copyOfRange(payload, i, i + 2);
                sensorType = parseSensorType(sensorVal);
                if (sensorType != null) {
                    presetTypesList.add(sensorType.ordinal());
                }
                i += 2;
            }
            final Bundle b1 = new Bundle();
            final Message m = Message.obtain((getOutHandler()), getClientResponse());
            final int deviceId = packet.readInt(3, 2, true);
            b1.putInt("DeviceIdSrc", deviceId);
            b1.putInt("MESHREQUESTID", getUniqueHandle());
            b1.putIntegerArrayList("Types", presetTypesList);
            m.setData(b1);
            m.sendToTarget();
            requestFinish();
            return null;
        }
    }

    /**
     * Parses values from offset 8. A parse failure or an empty result posts nothing, but the
     * request still finishes. Only the first value is reported, together with the 2-byte type at
     * offset 8.
     */
    private class ActuatorValueHandler extends PacketBuilder {
        @Override
        Packet[] buildPackets(final Packet packet, final Bundle b,
                              final int stateId) {
            List<SensorValue> value = null;
            try {
                value = McpLayer.getInstance().parseSensorValues(packet.copyPayload(), 8);
            } catch (IllegalArgumentException e) {
                // Malformed values are not reported.
            }
            if (value != null && value.size() > 0) {
                final int type = packet.readInt(8, 2, true);
                final int deviceId = packet.readInt(3, 2, true);
                final Bundle b1 = new Bundle();
                final Message m = Message.obtain((getOutHandler()), getClientResponse());
                b1.putInt("DeviceIdSrc", deviceId);
                b1.putInt("MESHREQUESTID", getUniqueHandle());
                b1.putInt("Type", type);
                b1.putParcelable("Value", value.get(0));
                m.setData(b1);
                m.sendToTarget();
            }
            requestFinish();
            return null;
        }
    }

    /**
     * Reads fixed fields: company code at offset 8, type encoding at 10, lot size at 12 and target
     * destination at 16. Bytes 13-15 are skipped. It posts code 257 and finishes.
     */
    private class DeviceTypeHandler extends PacketBuilder {

        @Override
        Packet[] buildPackets(final Packet packet, final Bundle b, final int stateId) {
            Message m = Message.obtain(getOutHandler(),
                    257);
            Bundle b1 = new Bundle();
            int companyCode = packet.readInt(8, 2, true);
            int typeEncoding = packet.readInt(10, 2, true);
            int lotSize = packet.readInt(12, 1, true);
            int targetDestination = packet.readInt(16, 2, true);
            final int deviceId = packet.readInt(3, 2, true);
            b1.putInt("DeviceIdSrc", deviceId);
            b1.putInt("DESTDEVICEID", packet.readInt(5, 2, true));
            b1.putInt("MESHREQUESTID", getUniqueHandle());
            b1.putInt("CompanyCode", companyCode);
            b1.putInt("TypeEncoding", typeEncoding);
            b1.putInt("LotSize", lotSize);
            b1.putInt("TargetDestination", targetDestination);
            m.setData(b1);
            m.sendToTarget();
            requestFinish();
            return null;
        }
    }

    /**
     * Byte 8 gives the response size and every byte from offset 9 to the end is passed on as
     * random data. It posts code 262 and finishes.
     */
    private class WatchdogHandler extends PacketBuilder {
        @Override
        Packet[] buildPackets(final Packet packet, final Bundle b,
                              final int stateId) {
            final Message m = Message.obtain(getOutHandler(),
                    262);
            final Bundle b1 = new Bundle();
            final int deviceId = packet.readInt(3, 2, true);
            final int responseSize = packet.readInt(8, 1, true);
            final byte randomData[] = packet.readBytes(9, packet.getLength() - 9, true);
            b1.putInt("DeviceIdSrc", deviceId);
            b1.putInt("DESTDEVICEID", packet.readInt(5, 2, true));
            b1.putInt("MESHREQUESTID", getUniqueHandle());
            b1.putInt("RspSize", responseSize);
            b1.putByteArray("RandomData", randomData);
            m.setData(b1);
            m.sendToTarget();
            requestFinish();
            return null;
        }
    }

    /**
     * Reads a 2-byte type at offset 9 and seven data bytes from offset 11. The same handler serves
     * the -17 key in idle and in state 17.
     */
    private class DiagnosticHandler extends PacketBuilder {
        @Override
        Packet[] buildPackets(final Packet packet, final Bundle b,
                              final int stateId) {
            final Message m = Message.obtain(getOutHandler(),
                    259);
            final Bundle b1 = new Bundle();
            final int deviceId = packet.readInt(3, 2, true);
            final int type = packet.readInt(9, 2, true);
            final byte data[] = packet.readBytes(11, 7, true);
            b1.putInt("DeviceIdSrc", deviceId);
            b1.putInt("DESTDEVICEID", packet.readInt(5, 2, true));
            b1.putInt("MESHREQUESTID", getUniqueHandle());
            b1.putInt("type", type);
            b1.putByteArray("data", data);
            m.setData(b1);
            m.sendToTarget();
            requestFinish();
            return null;
        }
    }

    /**
     * Passes the eight bytes from offset 9 on as the interest id under code 258, then finishes.
     */
    private class InterestHandler extends PacketBuilder {
        @Override
        Packet[] buildPackets(final Packet packet, final Bundle b,
                              final int stateId) {
            final Message m = Message.obtain(getOutHandler(),
                    258);
            final Bundle b1 = new Bundle();
            final int deviceId = packet.readInt(3, 2, true);
            final byte data[] = packet.readBytes(9, 8, true);
            b1.putInt("DeviceIdSrc", deviceId);
            b1.putInt("DESTDEVICEID", packet.readInt(5, 2, true));
            b1.putInt("MESHREQUESTID", getUniqueHandle());
            b1.putByteArray("InterestId", data);
            m.setData(b1);
            m.sendToTarget();
            requestFinish();
            return null;
        }
    }

    /**
     * Reads a 6-byte hash at offset 9, the proposed opcode at offset 15 and the reason byte at
     * offset 17, which is written as 8 + 9. It posts code 264 and finishes.
     */
    private class FlushResultHandler extends PacketBuilder {
        @Override
        Packet[] buildPackets(final Packet packet, final Bundle b, final int stateId) {
            final Message m = Message.obtain(getOutHandler(),
                    264);
            final Bundle b1 = new Bundle();

            final int firstOpcode = packet.readInt(15, 2, true);

            byte hashData[] = packet.readBytes(9, 6, true);
            b1.putByteArray("hash", hashData);
            b1.putInt("proposedOpcode", firstOpcode);
            byte reasonCode = packet.readByte(8 + 9);
            b1.putByte("reason", reasonCode);
            m.setData(b1);
            m.sendToTarget();
            requestFinish();
            return null;
        }
    }

    /**
     * Byte 17 is read unsigned as a count, so the loop runs count times over firstOpcode to
     * firstOpcode + count - 1. On each pass OpcodeSet.isKnown(firstOpcode) decides the branch. If
     * it is known, an 18-byte -17 reply is built, addressed to the id at offsets 5-6 and carrying
     * the hash, the opcode and a 1 at offset 17. Otherwise i goes into the list posted under code
     * 256.
     */
    private class ProposedOpcodesHandler extends PacketBuilder {
        @Override
        Packet[] buildPackets(final Packet packet, final Bundle b, final int stateId) {
            final int firstOpcode = packet.readInt(15, 2, true);
            final int opcodeCount = (0xFF) & packet.readByte(8 + 9);
            ArrayList<Integer> opcodesList = new ArrayList<Integer>();
            List<Packet> packetList = new ArrayList<Packet>();

            for (int i = firstOpcode; i < firstOpcode + opcodeCount; ++i) {
                boolean thisOpcodeKnown = OpcodeSet.isKnown(firstOpcode);
                if (thisOpcodeKnown) {
                    final int srcDeviceId = packet.readInt(5, 2, true);
                    final byte[] hashData = packet.readBytes(9, 6, true);
                    final Packet p = McpLayer.getInstance().createPacket(18,
                            (byte) -17, McpLayer.getInstance().getSourceId(), srcDeviceId);
                    p.writeInt(17, 8, 1, true);
                    p.writeInt(17, 8, 1, true);
                    p.writeInt(firstOpcode, 15, 2, true);
                    p.writeBytesFlagged(hashData, 0, 9, 6, true);
                    p.writeInt(1, 17, 1, true);
                    packetList.add(p);
                } else {
                    opcodesList.add(i);
                }
            }

            // The code 256 message goes out only when at least one opcode was collected, and it
            // carries the same 6-byte hash as the incoming packet.
            if (opcodesList.size() > 0) {
                final Message m = Message.obtain(getOutHandler(),
                        256);
                final Bundle b1 = new Bundle();

                final byte hashData[] = packet.readBytes(9, 6, true);
                b1.putByteArray("hash", hashData);
                b1.putIntegerArrayList("proposedOpcodes", opcodesList);
                m.setData(b1);
                m.sendToTarget();
            }
            // The request finishes before any replies are returned, so the built packets go out
            // after the exchange has ended.
            requestFinish();
            if (packetList.size() > 0) {
                Packet[] packets = new Packet[packetList.size()];
                for (int i = 0; i < packetList.size(); ++i) {
                    packets[i] = packetList.get(i);
                }
                return packets;
            } else {
                return null;
            }
        }
    }

    /**
     * Reports up to two parsed values, the second one under Value2, using the fixed code 217
     * rather than the client response code. A parse failure or an empty result posts nothing, and
     * the request finishes in every case.
     */
    private class SensorValueHandler extends PacketBuilder {
        @Override
        Packet[] buildPackets(Packet packet, Bundle b, int stateId) {
            List<SensorValue> value = null;
            try {
                value = McpLayer.getInstance().parseSensorValues(packet.copyPayload(), 8);
            } catch (IllegalArgumentException e) {
                // Malformed values are not reported.
            }
            if (value != null && value.size() > 0) {
                final int deviceId = packet.readInt(3, 2, true);
                final Bundle b1 = new Bundle();
                final Message m = Message.obtain(getOutHandler(),
                        217);
                b1.putInt("MESHREQUESTID", getUniqueHandle());
                b1.putInt("DeviceIdSrc", deviceId);
                b1.putParcelable("Value", value.get(0));

                // If a second value is available, put it out in the "Value2"
                // bundle.
                if (value.size() > 1) {
                    b1.putParcelable("Value2", value.get(1));
                }
                m.setData(b1);
                m.sendToTarget();
            }
            requestFinish();
            return null;
        }

    }

    /**
     * The info key at offset 8 is compared with DEVICE_INFO_TEXT ordinals. VID_PID_VERSION yields
     * two 2-byte ids and 4 version bytes. APPEARANCE yields a 3-byte value under Information.
     * CONFORMANCE and STACK_VERSION yield 8-byte values under their own keys, and any other key
     * yields 8 bytes under Information.
     */
    private class ConfigInfoHandler extends PacketBuilder {
        @Override
        Packet[] buildPackets(Packet packet, Bundle b, int stateId) {
            long tmp;
            final byte key = packet.readByte(8);
            String dataKey = "Information";
            final Bundle b1 = new Bundle();
            b1.putInt("MESHREQUESTID", getUniqueHandle());
            b1.putInt("DeviceIdSrc", packet.readInt(3, 2, true));
            b1.putInt("Info", key);
            if (key == DeviceInfoCommands.DEVICE_INFO_TEXT.VID_PID_VERSION.ordinal()) {
                final int vid = packet.readInt(9, 2, true);
                final int pid = packet.readInt(11, 2, true);
                final byte version[] = packet.readBytes(13, 4, true);
                b1.putInt("VidInformation", vid);
                b1.putInt("PidInformation", pid);
                b1.putByteArray("VersionInformation", version);
            } else {
                if (key == DeviceInfoCommands.DEVICE_INFO_TEXT.APPEARANCE.ordinal()) {
                    tmp = packet.readLong(9, 3, true);
                } else if (key == DeviceInfoCommands.DEVICE_INFO_TEXT.CONFORMANCE.ordinal()) {
                    tmp = packet.readLong(9, 8, true);
                    dataKey = "Conformance";
                } else if (key == DeviceInfoCommands.DEVICE_INFO_TEXT.STACK_VERSION.ordinal()) {
                    tmp = packet.readLong(9, 8, true);
                    dataKey = "StackVersion";
                } else {
                    tmp = packet.readLong(9, 8, true);
                }
                b1.putLong(dataKey, tmp);
            }
            // The request is finished before the reply is posted, so the client receives it after
            // the machine has left the waiting state.
            requestFinish();
            final Message m = Message.obtain(getOutHandler(),
                    getClientResponse());
            m.setData(b1);
            m.sendToTarget();
            return null;
        }
    }

    /**
     * Fragment reassembler. Byte 8 of each fragment holds its index; the top
     * bit of that byte marks the last fragment.
     */
    private class ProxyFragmentHandler extends PacketBuilder {
        /**
         * lastIndex stays -1 until the last fragment arrives, so the completion check cannot match
         * while the fragment list is non-empty. totalLength adds up whole packet lengths, which
         * always covers the data bytes kept after the 10-byte headers are cut off.
         */
        private int lastIndex = -1;
        private int totalLength = 0;

        public void reset() {
            lastIndex = -1;
            totalLength = 0;
        }

        /**
         * readByte returns a signed value, so a last fragment reads as negative until it is masked
         * with 0x7F. The index is stored as the packet's priority before the fragments are sorted.
         */
        @Override
        Packet[] buildPackets(final Packet packetToAdd, final Bundle b,
                              final int stateId) {
            int index = packetToAdd.readByte(8);
            final int unsignedByte = index & 0xFF;
            final boolean last = (unsignedByte >> 7) == 1;
            if (last) {
                index &= 0x7F;
                lastIndex = index;
            }

            packetToAdd.setPriority(index);

            // Fragments are compared by their 7-bit index, so a repeated index is dropped without
            // touching the length count.
            for (Packet packet : fragments) {
                if ((packet.readByte(8) & 0x7F) == index) {
                    // Check for duplicates.
                    return null;
                }
            }
            fragments.add(packetToAdd);
            totalLength += packetToAdd.getLength();
            // If less than the last index, there are still more packets to receive.
            if (fragments.size() == lastIndex + 1) {
                // The message is complete when the count reaches lastIndex + 1, in any arrival
                // order. Example: last fragment index 2 needs 3 stored fragments.
                Collections.sort(fragments);
                final ByteBuffer buffer = ByteBuffer.allocate(totalLength);
                for (Packet packet : fragments) {
                    byte[] temp;
                    // Each fragment's data starts at offset 10 and runs to its end.
                    temp = packet.readBytes(10,
                            packet.getLength() - 10,
                            false);
                    buffer.put(temp);
                }
                byte reassembledMessage[] = new byte[buffer.position()];
                buffer.rewind();
                buffer.get(reassembledMessage);
                // The request finishes and the counters reset before validation, so a malformed
                // message still ends the exchange.
                requestFinish();
                reset();
                if (reassembledMessage.length < 3) {
                    Log.e("Mesh:McpStateMachine", "Invalid packet received. Proxy message too short.");
                    return null;
                }
                // Byte 0 is a signed group count and bytes 1-2 hold a little-endian subnet count,
                // followed by groups and then subnets, 2 little-endian bytes each. Example: 1
                // group and 2 subnets need 3 + 2 × 3 = 9 bytes.
                final byte numGroups = reassembledMessage[0];
                int length = ((reassembledMessage[2] & 0xFF) << 8)
                        + (reassembledMessage[1] & 0xFF);
                final int numSubnets = (int) (length & 0xFFFF);
                if (numGroups < 0
                        || 3 + 2 * (numGroups + numSubnets) > reassembledMessage.length) {
                    Log.e("Mesh:McpStateMachine", "Invalid packet received. Proxy counts exceed message length.");
                    return null;
                }
                int offset = 3;
                final int groups[] = new int[numGroups];
                int temp;
                for (int i = 0; i < numGroups; ++i) {
                    temp = ((reassembledMessage[offset + 1] & 0xFF) << 8)
                            + (reassembledMessage[offset] & 0xFF);
                    groups[i] = (int) (temp & 0xFFFF);
                    offset += 2;
                }

                final int subnets[] = new int[numSubnets];
                for (int i = 0; i < numSubnets; ++i) {
                    temp = ((reassembledMessage[offset + 1] & 0xFF) << 8)
                            + (reassembledMessage[offset] & 0xFF);
                    subnets[i] = (int) (temp & 0xFFFF);
                    offset += 2;
                }
                // The source and destination ids are read from the fragment that completed the
                // set.
                final int deviceId = packetToAdd.readInt(3, 2, true);
                final Message m = Message.obtain((getOutHandler()), getClientResponse());
                final Bundle b1 = new Bundle();
                b1.putInt("MESHREQUESTID", getUniqueHandle());
                b1.putInt("DeviceIdSrc", deviceId);
                b1.putInt("DESTDEVICEID", packetToAdd.readInt(5, 2, true));
                b1.putInt("ProxyGroupsNumber", numGroups);
                b1.putIntArray("ProxyGroups", groups);
                b1.putInt("ProxyDevicesNumber", numSubnets);
                b1.putIntArray("ProxyDevices", subnets);
                m.setData(b1);
                m.sendToTarget();
            }
            return null;
        }
    }

    /**
     * Reassembles beacon payload fragments. The high nibble of byte 8 gives the last index, so a
     * byte of 0x21 means 2 + 1 = 3 fragments. No duplicate check is made, so every arrival counts
     * toward the total.
     */
    private final class BeaconFragmentHandler extends PacketBuilder {
        private int totalLength = 0;

        public void reset() {
            totalLength = 0;
        }

        @Override
        Packet[] buildPackets(final Packet packetToAdd, final Bundle b,
                              final int stateId) {
            byte[] temp;
            final byte c = packetToAdd.readByte(8);
            packetToAdd.setPriority(c);
            fragments.add(packetToAdd);
            totalLength += packetToAdd.getLength();
            // If less than the last index, there are still more packets to receive.
            if (fragments.size() == ((c & ~0xF) >>> 4) + 1) {
                byte type;
                // The fragment that sorts first contributes its data from offset 14 and supplies
                // the payload type from offset 11. Every other fragment contributes data from
                // offset 9.
                Collections.sort(fragments);
                final ByteBuffer buffer = ByteBuffer.allocate(totalLength);
                type = (byte) -1;
                for (int i = 0; i < fragments.size(); ++i) {
                    final Packet packet = fragments.get(i);
                    if (i == 0) {
                        final int dataLen = packet.getLength()
                                - 14;
                        type = packet.readByte(11);
                        temp = packet.readBytes(14, dataLen,
                                false);
                        buffer.put(temp);
                    } else {
                        final int dataLen = packet.getLength()
                                - 9;
                        temp = packet.readBytes(9,
                                dataLen, false);
                        buffer.put(temp);
                    }
                }
                requestFinish();
                reset();
                temp = new byte[buffer.position()];
                buffer.rewind();
                buffer.get(temp);
                // The ids come from the fragment that completed the set, and the type stays -1
                // only if no first fragment was read.
                final int deviceId = packetToAdd.readInt(3, 2, true);
                final Message m = Message.obtain(getOutHandler(),
                        getClientResponse());
                final Bundle b1 = new Bundle();
                b1.putInt("MESHREQUESTID", getUniqueHandle());
                b1.putInt("DeviceIdSrc", deviceId);
                b1.putInt("DESTDEVICEID", packetToAdd.readInt(5, 2, true));
                b1.putByte("BeaconPayloadType", (byte) type);
                b1.putByteArray("DatagramOctets", temp);
                m.setData(b1);
                m.sendToTarget();
            }
            return null;
        }
    }

    /**
     * Reads the type at offset 8, the ACK mask at offset 9 and an id at offset 11. The
     * acknowledgement is always posted first, with the source id taken from the request bundle.
     * What follows depends on the mask: resend or drop buffered packets, or end the session.
     */
    private class BeaconPayloadHandler extends PacketBuilder {
        @Override
        Packet[] buildPackets(final Packet packet, final Bundle b, final int stateId) {
            final byte payloadType = packet.readByte(8);
            final int ack = packet.readInt(9, 2, true);
            final int id = packet.readInt(11, 2, true);
            final Message m = Message.obtain((getOutHandler()), getClientResponse());
            final Bundle b1 = new Bundle();
            b1.putInt("DeviceIdSrc", b
                    .getInt("DeviceIdSrc"));
            b1.putInt("DESTDEVICEID", packet.readInt(5, 2, true));
            b1.putInt("MESHREQUESTID", getUniqueHandle());
            b1.putByte("BeaconPayloadType", payloadType);
            b1.putInt("BeaconPayloadAck", ack);
            b1.putInt("BeaconPayloadID", id);
            m.setData(b1);
            m.sendToTarget();
            Packet[] response = null;
            // With a nonzero mask and id 0xFFFF, the newest non-null buffered packet is resent
            // alone. If none is found, the request finishes.
            if (ack != 0) {
                int i = 0;
                if (id == 0xFFFF) {
                    // Resend the last buffered packet.
                    if (packetBuffer != null) {
                        i = packetBuffer.length - 1;
                        while (i >= 0) {
                            if (packetBuffer[i] != null) {
                                onPacketReceived(packetBuffer[i]);
                                response = new Packet[]{packetBuffer[i]};
                                break;
                            }
                            i -= 1;
                        }
                        if (response == null) {
                            requestFinish();
                        }
                    }
                    return response;
                } else {
                    // Resend the packets whose bit is set in the ACK mask; drop the rest.
                    if (packetBuffer != null && packetBuffer.length > 0) {
                        // Bit i of the mask selects packetBuffer[i], covering at most 16 entries.
                        // Example: mask 0x0005 over four packets resends entries 0 and 2 and nulls
                        // entries 1 and 3.
                        ArrayList<Packet> ret = new ArrayList<>();
                        int shift = 1;
                        i = 0;
                        while (i < 16 && i < packetBuffer.length) {
                            if ((ack & shift) == shift) {
                                onPacketReceived(packetBuffer[i]);
                                ret.add(packetBuffer[i]);
                            } else {
                                packetBuffer[i] = null;
                            }
                            i += 1;
                            shift <<= 1;
                        }
                        if (ret.size() == 0) {
                            requestFinish();
                            return null;
                        }
                        response = new Packet[ret.size()];
                        i = 0;
                        for (Packet pack : ret) {
                            response[i++] = pack;
                        }
                    }
                    if (response == null) {
                        requestFinish();
                    }
                    return response;
                }
            } else {
                // An empty ACK mask ends the session.
                if (packetBuffer != null) {
                    Arrays.fill(packetBuffer, null);
                }
                // The buffer is emptied and dropped, so a later flush in state 14 completes
                // without sending anything.
                packetBuffer = null;
                requestFinish();
                return null;
            }
        }
    }

    /**
     * Shared by both reassemblers and the reset actions. It is null until state 15 or 16 is first
     * entered.
     */
    private ArrayList<Packet> fragments;
    /**
     * streamOffset is the send offset of an outgoing data stream; streamPosition is the next byte
     * expected from an incoming stream.
     */
    private int streamOffset;
    private int streamPosition;

    /**
     * Compares the byte count the peer reports at offset 8 with the length of the request's
     * DATASTREAM. On a match it posts the sent bytes and finishes; on a mismatch it posts nothing
     * and the request stays open.
     */
    private class DatastreamEndHandler extends PacketBuilder {
        @Override
        Packet[] buildPackets(Packet packet, Bundle b, int stateId) {
            final int bytesReceived = packet.readInt(8, 2, true);
            final byte sent[] = b.getByteArray("DATASTREAM");
            if (sent != null && sent.length == bytesReceived) {
                final int deviceId = b.getInt("DeviceIdSrc");
                final Message m = Message.obtain((getOutHandler()), getClientResponse());
                final Bundle b1 = new Bundle();
                b1.putInt("MESHREQUESTID", getUniqueHandle());
                b1.putInt("DeviceIdSrc", deviceId);
                b1.putByteArray("DatagramOctets", sent);
                m.setData(b1);
                m.sendToTarget();
                requestFinish();
            }
            return null;
        }
    }

    /**
     * Runs on entry to state 3, rewinding the send offset and turning on resend so that lost
     * chunks are repeated.
     */
    private class DatastreamStartHandler extends BundlePacketBuilder {
        @Override
        Packet[] buildPackets(Bundle b) {
            streamOffset = 0;
            setResendEnabled(true);
            return null;
        }
    }

    /**
     * Default handler in idle. A packet that McpMessageProcessor accepts as a solicited reply
     * finishes the request; anything else goes to relayDatagram.
     */
    private class RelayHandler extends PacketBuilder {
        @Override
        Packet[] buildPackets(Packet packet, Bundle b, int stateId) {
            // A solicited response finishes the request; anything else is relayed.
            if (McpMessageProcessor.dispatch(stateId, getOutHandler(),
                    getUniqueHandle(), packet)) {
                requestFinish();
            } else {
                relayDatagram(stateId, packet);
            }
            return null;
        }
    }

    /**
     * Each opcode 114 acknowledgement carries the offset the peer wants next. Up to 8 bytes from
     * there are sent as opcode 113 with the offset at byte 8. Once the offset reaches the stream
     * length, an opcode 112 packet with the total length is sent and the machine moves to state 6.
     * Example with 20 bytes: acks at 0, 8 and 16 send 8, 8 and 4 bytes, and an ack at 20 sends 112
     * with 20.
     */
    private class DatastreamHandler extends PacketBuilder {
        @Override
        Packet[] buildPackets(Packet packet, Bundle b, int stateId) {
            if (b != null && b.containsKey("DATASTREAM")) {
                final byte[] stream = b
                        .getByteArray("DATASTREAM");
                final int deviceId = packet.readInt(3, 2, true);
                final int offset = packet.readInt(8, 2, true);
                // scheduleResend runs before branching, so the final stream-start packet is also
                // covered by the resend.
                scheduleResend();
                if (offset < stream.length) {
                    streamOffset = offset;
                    final int size = Math.min(
                            stream.length - streamOffset,
                            8);
                    final Packet p = McpLayer.getInstance().createPacket(
                            10 + size, (byte) 113,
                            McpLayer.getInstance().getSourceId(), deviceId);
                    p.writeInt(streamOffset, 8, 2, true);
                    p.writeBytesFlagged(stream, streamOffset, 10, size, false);
                    return new Packet[]{p};
                } else {
                    final Packet p = McpLayer.getInstance().createPacket(
                            10, (byte) 112,
                            McpLayer.getInstance().getSourceId(), deviceId);
                    p.writeInt(b.getByteArray("DATASTREAM").length, 8,
                            2, true);
                    setState(6);
                    return new Packet[]{p};
                }
            } else {
                // Without the request's DATASTREAM bytes nothing can be sent, so the request is
                // finished.
                Log.e("Mesh:McpStateMachine", "Failed to get state data!");
                requestFinish();
                return null;
            }
        }
    }

    /**
     * Passes bytes 8 to the end on as a datagram under code 214, with source and destination ids,
     * then finishes.
     */
    private final class DatagramHandler extends PacketBuilder {
        @Override
        Packet[] buildPackets(Packet packet, Bundle b, int stateId) {
            final Bundle d = new Bundle();
            d.putByteArray("DatagramOctets",
                    packet.readBytes(8, packet.getLength() - 8, false));
            d.putInt("DeviceIdSrc", packet.readInt(3, 2, true));
            d.putInt("DESTDEVICEID", packet.readInt(5, 2, true));
            d.putInt("MESHREQUESTID", getUniqueHandle());
            final Message m = Message.obtain(getOutHandler(), 214);
            m.setData(d);
            m.sendToTarget();
            requestFinish();
            return null;
        }
    }

    /**
     * Accepts only the chunk whose sequence number equals streamPosition, posts it under code 213
     * and advances the position by its length. Every chunk, accepted or not, is acknowledged with
     * opcode 114 carrying the current position. Example: at position 8, a 6-byte chunk with
     * sequence 8 moves the position to 14 and the ack reports 14; a repeated chunk with sequence 0
     * only gets an ack of 14.
     */
    private final class StreamDataHandler extends PacketBuilder {
        @Override
        Packet[] buildPackets(Packet packet, Bundle b, int stateId) {
            final int streamSn = packet.readInt(8, 2, true);
            final int deviceId = packet.readInt(3, 2, true);
            if (streamSn == streamPosition) {
                final byte data[] = packet.readBytes(10, packet.getLength() - 10, false);
                final Bundle b1 = new Bundle();
                streamPosition += data.length;
                b1.putByteArray("DatagramOctets", data);
                b1.putInt("StreamSN", streamSn);
                b1.putInt("MESHREQUESTID", getUniqueHandle());
                b1.putInt("DeviceIdSrc", deviceId);
                b1.putInt("DESTDEVICEID", packet.readInt(5, 2, true));
                final Message m = Message.obtain((getOutHandler()), 213);
                m.setData(b1);
                m.sendToTarget();
                scheduleResend();
            }
            final Packet ret = McpLayer.getInstance().createPacket(10,
                    (byte) 114,
                    McpLayer.getInstance().getSourceId(), deviceId);
            ret.writeInt(streamPosition, 8, 2, true);
            return new Packet[]{ret};
        }
    }

    private final class StreamStartHandler extends PacketBuilder {
        @Override
        Packet[] buildPackets(Packet incoming, Bundle b, int stateId) {
            final int dataLength = incoming.readInt(8, 2, true);
            final int deviceId = incoming.readInt(3, 2, true);
            final Packet reply = McpLayer.getInstance().createPacket(10, (byte) 114,
                    McpLayer.getInstance().getSourceId(), deviceId);
            reply.writeInt(dataLength, 8, 2, true);
            // A nonzero length at or above the received position completes the stream: the machine
            // moves to state 0, posts code 215 and finishes. Otherwise it enters state 4 with the
            // position set to the announced length. Example: length 0 enters state 4 at 0; after
            // chunks of 8 and 4 bytes, length 12 satisfies 12 ≥ 12 and ends the stream.
            if (dataLength != 0 && dataLength >= streamPosition) {
                setState(0);
                final Message m = Message.obtain(getOutHandler(),
                        215);
                final Bundle b1 = new Bundle();
                b1.putInt("MESHREQUESTID", getUniqueHandle());
                b1.putInt("DeviceIdSrc", deviceId);
                b1.putInt("DESTDEVICEID", incoming.readInt(5, 2, true));
                b1.putInt("_ Data length", dataLength);
                m.setData(b1);
                m.sendToTarget();
                requestFinish();
            } else {
                setState(4);
                streamPosition = dataLength;
            }
            return new Packet[]{reply};
        }

    }

}
