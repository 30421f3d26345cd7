package com.calterex.internal.mesh_le;

import android.util.SparseArray;

import com.calterex.csrmesh2.MeshAction;
import com.calterex.csrmesh2.SensorValue;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Mesh control protocol (MCP) layer.
 */
final class McpLayer extends MeshThread
{
    
    private static McpLayer instance;
    private SensorParser sensorListener;
    private PayloadEncoder payloadProvider;
    /**
     * Starts at the lowest short value. It is only read and written through the synchronized
     * getSourceId() and setSourceId().
     */
    private short sourceId = -32768;
    /**
     * Always exactly 8 bytes. setNetworkIv() copies into this array instead of replacing it, and
     * getNetworkIv() hands out copies.
     */
    byte[] networkIv = new byte[8];
    /**
     * Only the low 24 bits are used. nextMessageCounter() masks them, and handleOutgoing() writes
     * them into the first 3 bytes of each MCP packet.
     */
    private AtomicInteger messageCounter;
    private AtomicInteger transactionCounter;
    private SparseArray<Long> timestamps;
    /**
     * addIgnoredId() masks entries to 16 bits. isIgnored() compares without masking, so it can
     * only match values in 0..65535. isHandledLocally() also looks up opcodes here.
     */
    ArrayList<Integer> ignoredIds;

    // Field layouts of the known MCP messages.
    static
    {
        // The two numbers after each field type act as byte offset and length: Major at 8+2 ends
        // where Minor at 10 starts. Byte 7 holds the opcode, so single-byte opcodes put their
        // first field at 8. The three-argument forms have the high bit set (isExtended) and a
        // sub-opcode at byte 8, so their fields start at 9.
        McpMessageProcessor.create((byte)0x0A, 0xCA).addField(McpMessageProcessor.FieldType.LONG, 8, 8, "UUIDHASH64");
        McpMessageProcessor.create((byte)0x14, 0xFF).addField(McpMessageProcessor.FieldType.INT, 10, 1, "TxDeviceRepeatCount").addField(McpMessageProcessor.FieldType.INT, 9, 1, "TxRelayRepeatCount").addField(McpMessageProcessor.FieldType.INT, 8, 1, "TxQueueSize");
        McpMessageProcessor.create((byte)0x0E, 0xCB).addField(McpMessageProcessor.FieldType.INT, 8, 1, "Model").addField(McpMessageProcessor.FieldType.INT, 9, 1, "NumGroups");
        McpMessageProcessor.create((byte)0x11, 0xCC).addField(McpMessageProcessor.FieldType.INT, 8, 1, "Model").addField(McpMessageProcessor.FieldType.INT, 9, 1, "GroupIndex").addField(McpMessageProcessor.FieldType.INT, 10, 1, "Instance").addField(McpMessageProcessor.FieldType.INT, 11, 2, "GroupID");
        McpMessageProcessor.create((byte)0x79, 0xCE).addField(McpMessageProcessor.FieldType.INT, 8, 2, "Major").addField(McpMessageProcessor.FieldType.INT, 10, 2, "Minor").addField(McpMessageProcessor.FieldType.INT, 12, 4, "Reserved");
        McpMessageProcessor.createWide((byte)0x89, (byte)5, 208).addField(McpMessageProcessor.FieldType.INT, 9, 1, "Power");
        McpMessageProcessor.createWide((byte)0x8A, (byte)8, 207).addField(McpMessageProcessor.FieldType.INT, 9, 1, "Power").addField(McpMessageProcessor.FieldType.INT, 10, 1, "Level").addField(McpMessageProcessor.FieldType.INT, 11, 1, "Red").addField(McpMessageProcessor.FieldType.INT, 12, 1, "Green").addField(McpMessageProcessor.FieldType.INT, 13, 1, "Blue").addField(McpMessageProcessor.FieldType.INT, 14, 2, "ColorTemperature").addField(McpMessageProcessor.FieldType.INT, 16, 1, "Supports");
        McpMessageProcessor.createWide((byte)0x8A, (byte)13, 231).addField(McpMessageProcessor.FieldType.INT, 9, 1, "White");
        McpMessageProcessor.createWide((byte)0x8A, (byte)14, 230).addField(McpMessageProcessor.FieldType.INT, 9, 1, "White");
        McpMessageProcessor.createWide((byte)0x82, (byte)1, 210).addField(McpMessageProcessor.FieldType.BYTE_ARRAY, 9, 4, "ArbitaryData").addField(McpMessageProcessor.FieldType.INT, 0xD, 1, "TTLAtRx").addField(McpMessageProcessor.FieldType.INT, 14, 1, "RSSIAtRx");
        McpMessageProcessor.createWide((byte)0x84, (byte)1, 211).addField(McpMessageProcessor.FieldType.BOOLEAN, 9, 1, "AttractAttention");

        McpMessageProcessor.create((byte)0x53, 0xED).addField(McpMessageProcessor.FieldType.INT, 8, 4, "ActionIds");
        McpMessageProcessor.create((byte)0x55, 0xEC).addField(McpMessageProcessor.FieldType.INT, 8, 4, "ActionIds");
        McpMessageProcessor.createWide((byte)0x81, (byte)2, 0xCD).addField(McpMessageProcessor.FieldType.INT, 9, 2, "BearerRelayActive").addField(McpMessageProcessor.FieldType.INT, 11, 2, "BearerEnabled").addField(McpMessageProcessor.FieldType.INT, 13, 2, "BearerPromiscuous");

        McpMessageProcessor.createWide((byte)0x83, (byte)1, 222).addField(McpMessageProcessor.FieldType.INT, 9, 1, "BatteryLevel").addField(McpMessageProcessor.FieldType.INT, 10, 1, "BatteryState");

        McpMessageProcessor.create((byte)0x77, 0xE8).addField(McpMessageProcessor.FieldType.INT, 8, 2, "TimeInterval");

        McpMessageProcessor.create((byte)0x04, 0xFE).addField(McpMessageProcessor.FieldType.BYTE_ARRAY, 8, 8, "ResetSignature");
        McpMessageProcessor.createWide((byte)0xEF, (byte)3, 0xE9).addField(McpMessageProcessor.FieldType.INT, 9, 1, "PART").addField(McpMessageProcessor.FieldType.INT, 10, 2, "NEIGHBOUR1_ID").addField(McpMessageProcessor.FieldType.INT, 12, 1, "NEIGHBOUR1_RATE").addField(McpMessageProcessor.FieldType.INT, 13, 1, "NEIGHBOUR1_RSSI").addField(McpMessageProcessor.FieldType.INT, 14, 2, "NEIGHBOUR2_ID").addField(McpMessageProcessor.FieldType.INT, 16, 1, "NEIGHBOUR2_RATE").addField(McpMessageProcessor.FieldType.INT, 17, 1, "NEIGHBOUR2_RSSI");
        McpMessageProcessor.create((byte)0x24, 0xDB).addField(McpMessageProcessor.FieldType.INT, 8, 2, "Type").addField(McpMessageProcessor.FieldType.INT, 10, 1, "RepeatInterval");
        McpMessageProcessor.create((byte)0x08, 0xE3).addField(McpMessageProcessor.FieldType.INT, 8, 2, "TxInterval").addField(McpMessageProcessor.FieldType.INT, 10, 2, "TxDuration").addField(McpMessageProcessor.FieldType.INT, 12, 1, "RxDutyCycle").addField(McpMessageProcessor.FieldType.INT, 13, 1, "TxPower").addField(McpMessageProcessor.FieldType.INT, 14, 1, "TTL");
        McpMessageProcessor.create((byte)0x63, 0xEF).addField(McpMessageProcessor.FieldType.BYTE, 8, 1, "BeaconType").addField(McpMessageProcessor.FieldType.BYTE, 9, 1, "BeaconInterval").addField(McpMessageProcessor.FieldType.INT, 10, 2, "BeaconMeshInterval").addField(McpMessageProcessor.FieldType.BYTE, 12, 1, "BeaconMeshTime").addField(McpMessageProcessor.FieldType.BYTE, 13, 1, "BeaconTxPower").addField(McpMessageProcessor.FieldType.BYTE, 14, 1, "BeaconBatteryLevel").addField(McpMessageProcessor.FieldType.INT, 15, 2, "BeaconPayloadId");
        McpMessageProcessor.create((byte)0x65, 0xF2).addField(McpMessageProcessor.FieldType.INT, 8, 2, "BeaconType").addField(McpMessageProcessor.FieldType.BYTE, 10, 1, "BeaconBatteryLevel").addField(McpMessageProcessor.FieldType.INT, 11, 2, "BeaconTypeTime");
        McpMessageProcessor.create((byte)0x6B, 0xF5).addField(McpMessageProcessor.FieldType.UNKNOWN, 0, 0, "");
        McpMessageProcessor.create((byte)0x6D, 0xF6).addField(McpMessageProcessor.FieldType.INT, 8, 2, "ProxyManagedNodes").addField(McpMessageProcessor.FieldType.BYTE, 10, 1, "ProxyManagedGroups").addField(McpMessageProcessor.FieldType.INT, 11, 2, "ProxyTxMessages").addField(McpMessageProcessor.FieldType.INT, 13, 2, "ProxyRxMessages").addField(McpMessageProcessor.FieldType.INT, 15, 2, "ProxyQueueSize");
        McpMessageProcessor.create((byte)0x7B, 0xE5);

        McpMessageProcessor.createWide((byte)0xEF, (byte)4, 0xEE).addField(McpMessageProcessor.FieldType.INT, 9, 1, "NumeratorHighTrafficNeighRatio").addField(McpMessageProcessor.FieldType.INT, 10, 1, "NumeratorNormalTrafficNeighRatio").addField(McpMessageProcessor.FieldType.INT, 11, 1, "DenominatorTrafficNeighRatio").addField(McpMessageProcessor.FieldType.INT, 12, 1, "NormalGoalValue").addField(McpMessageProcessor.FieldType.INT, 13, 1, "HighGoalValue").addField(McpMessageProcessor.FieldType.INT, 14, 1, "DutyCycleCurrentlyAssociated");
        McpMessageProcessor.create((byte)0x42, 0xF8).addField(McpMessageProcessor.FieldType.INT, 8, 2, "AssetInterval").addField(McpMessageProcessor.FieldType.INT, 10, 2, "SideEffects").addField(McpMessageProcessor.FieldType.INT, 12, 2, "ToDestinationId").addField(McpMessageProcessor.FieldType.BYTE, 14, 1, "TxPower").addField(McpMessageProcessor.FieldType.BYTE, 15, 1, "NumnerOfAnnouncements").addField(McpMessageProcessor.FieldType.BYTE, 16, 1, "AnnounceInterval");
        McpMessageProcessor.create((byte)0x43, 0xF9).addField(McpMessageProcessor.FieldType.BYTE, 8, 1, "TxPower").addField(McpMessageProcessor.FieldType.INT, 9, 2, "AnnounceFrequency").addField(McpMessageProcessor.FieldType.INT, 11, 2, "SideEffects");
        McpMessageProcessor.create((byte)0x46, 0xFB).addField(McpMessageProcessor.FieldType.INT, 8, 2, "AssetDeviceId").addField(McpMessageProcessor.FieldType.BYTE, 10, 1, "TrackerRssi").addField(McpMessageProcessor.FieldType.BYTE, 11, 1, "TrackerZone").addField(McpMessageProcessor.FieldType.INT, 12, 2, "TrackerAge").addField(McpMessageProcessor.FieldType.INT, 14, 2, "TrackerSideEffects");
        McpMessageProcessor.create((byte)0x45, 0xFA).addField(McpMessageProcessor.FieldType.INT, 8, 2, "DeviceIdSrc").addField(McpMessageProcessor.FieldType.BYTE, 10, 1, "TrackerRssi").addField(McpMessageProcessor.FieldType.BYTE, 11, 1, "TrackerZone").addField(McpMessageProcessor.FieldType.INT, 12, 2, "TrackerAge").addField(McpMessageProcessor.FieldType.INT, 14, 2, "TrackerSideEffects");
        McpMessageProcessor.create((byte)0x02, 0x105).addField(McpMessageProcessor.FieldType.INT, 8, 2, "Interval").addField(McpMessageProcessor.FieldType.INT, 10, 2, "ActiveAfterTime");
        McpMessageProcessor.create((byte)0xEF, 0x104).addField(McpMessageProcessor.FieldType.INT, 9, 2, "flag").addField(McpMessageProcessor.FieldType.BYTE, 11, 1, "flag").addField(McpMessageProcessor.FieldType.BYTE, 12, 1, "rssi").addField(McpMessageProcessor.FieldType.BYTE, 13, 1, "rssiBin");
    }

    /**
     * McpLayer constructor.
     */
    private McpLayer()
    {
            super(true);
            super.setName("MCP-" + this.getId());
            this.ignoredIds = new ArrayList<>();
            this.messageCounter = new AtomicInteger(0);
            this.transactionCounter = new AtomicInteger(0);
            this.timestamps = new SparseArray<>();

            // The counter starts at a random value in 24 bits, the same width nextMessageCounter()
            // returns and the 3-byte field it fills, so counters don't begin at zero for each new
            // instance.
            this.messageCounter.set(new SecureRandom().nextInt() & 0xFFFFFF);

            // These are inherited fields, not declared in this class. They are wrapped as
            // synchronized because the send, receive and channel threads share them.
            pendingRequests = Collections.synchronizedList(new ArrayList<>(10));
            activeThreads = Collections.synchronizedMap(new HashMap<>(10));
            idleThreads = Collections.synchronizedList(new ArrayList<>());
            threadCount = new AtomicInteger(0);
    }

    /**
     * getInstance() static method to access the singleton instance.
     * @return McpLayer
     */
    public static McpLayer getInstance()
    {
        // Lazy and unsynchronized. onTimeout() clears the instance, so the next call builds a new
        // layer with a fresh random counter and an empty ignore list.
        if (McpLayer.instance == null)
            McpLayer.instance = new McpLayer();

        return McpLayer.instance;
    }

    /**
     * readSourceField() combine the two id fields of the packet, the field at offset 3 in the high byte.
     * @param channelId
     * @param packet
     */
    private long readSourceField(int channelId, Packet packet)
    {
        short s;
        int val;
        short devId;

        // Only the low byte of this field survives: the short shift below drops its high byte.
        // Fields 0x0012 and 0x0034 give 0x1234. Fields 0x0080 and 0x0001 give short 0x8001, which
        // widens to the long -32767.
        val = packet.readInt(3, 2, true) & 0xFFFF;

        s = (short)val;
        s <<= 8;
        val = packet.readInt(5, 2, true) & 0xFFFF;

        devId = (short)val;
        devId |= s;

        return devId;
    }

    /**
     * readAlternateField() combine the two id fields of the packet, the field at offset 5 in the high byte.
     * @param channelId
     * @param packet
     */
    private long readAlternateField(int channelId, Packet packet)
    {
        short s;
        int val;
        short devId;

        // Mirror of readSourceField(): the offset-5 field supplies the high byte. Fields 0x0034
        // and 0x0012 give 0x1234. The full 16 bits of the offset-3 field are ORed in, so its high
        // byte overlaps the shifted one.
        val = packet.readInt(3, 2, true) & 0xFFFF;

        s = (short)val;
        val = packet.readInt(5, 2, true) & 0xFFFF;
        devId = (short)val;
        devId <<= 8;
        devId |= s;

        return devId;

    }

    /**
     * getDeviceIdForSend() returns the id field at offset 5 of the packet.
     * @param packet Packet
     * @return int
     */
    @Override
    int getDeviceIdForSend(Packet packet)
    {
        // The offset-5 id, i.e. the destination field written by createPacket().
        return packet.readInt(5, 2, true);
    }

    /**
     * registerDevice() returns the device identifier to be used by the protocol.
     * @param channelId int
     * @param packet Packet
     * @param iniator boolean
     * @return long
     */
    @Override
    long registerDevice(int channelId, Packet packet, boolean iniator)
    {
        long result = 0;
        // readByte() is signed, so 0x82 shows up as case -126. The returned key selects the
        // channel. Its halves come from the id at offset 3 or 5 plus either a constant, the last
        // payload byte, or another field.
        byte opcode = packet.readByte(7);

        switch (opcode)
        {
          case -126:
            byte subOpcode = packet.readByte(8);

            switch (subOpcode)
            {
              // Only sub-opcodes 0 and 1 are keyed here. Any other sub-opcode leaves the key at 0.
              case 0:
                // read from source field.
                result = this.readSourceField(channelId, packet);
                break;
              case 1:
                // read from alternate field.
                result = this.readAlternateField(channelId, packet);
                break;
            }
            break;

          case 5:
            // Opcode 5 packs the offset-3 id with the same constant that opcode 10 uses with the
            // offset-5 id. The two produce one key when the ids match across the packets. Opcodes
            // 102/104 and 110/111 pair the same way with their constants.
            result = ByteArrayUtil.packLong(packet.readInt(3, 2, true), 1290);
            break;
          case 10:
            // A last byte of 0 selects the shared constant key. Any other value keys by channel
            // and that byte.
            if (this.getLastByte(packet) == 0)
                result = ByteArrayUtil.packLong(packet.readInt(5, 2, true), 1290);
            else
                result = ByteArrayUtil.packLong(channelId, this.getLastByte(packet));
            break;
          case 32:
          case 34:
          case 35:
          case 37:
          case 39:
          case 48:
          case 51:
          case 52:
            // These opcodes key on the offset-3 id with the trailing byte. The group below uses
            // the offset-5 id, so a packet and its counterpart meet on one key.
            result = ByteArrayUtil.packLong(packet.readInt(3, 2, true), this.getLastByte(packet));
            break;
          case 33:
          case 36:
          case 40:
          case 49:
          case 53:
            result = ByteArrayUtil.packLong(packet.readInt(5, 2, true), this.getLastByte(packet));
            break;
          case 102:
            result = ByteArrayUtil.packLong(packet.readInt(3, 2, true), 26726);
            break;
          case 103:
            // Instead of a constant, the second half here is the two-byte field at offset 11.
            result = ByteArrayUtil.packLong(packet.readInt(3, 2, true), packet.readInt(11, 2, true));
            break;
          case 104:
            result = ByteArrayUtil.packLong(packet.readInt(5, 2, true), 26726);
            break;
          case 110:
            result = ByteArrayUtil.packLong(packet.readInt(5, 2, true), 28271);
            break;
          case 111:
            result = ByteArrayUtil.packLong(packet.readInt(3, 2, true), 28271);
            break;
          case 112:
          case 113:
            result = this.readSourceField(channelId, packet);
            break;
          case 114:
            result = this.readAlternateField(channelId, packet);
            break;
          default:
            result = ByteArrayUtil.packLong(channelId, this.getLastByte(packet));
            break;
        }
        return result;
    }

    /**
     * registerDevices() returns the device identifier to be used by the protocol.
     * @param channelId int
     * @param packets Packet[]
     * @param iniator boolean
     * @return long
     */
    @Override
    long registerDevices(int channelId, Packet[] packets, boolean iniator)
    {
        // Only the first packet is inspected. An empty array gives -1, and so does any first
        // opcode other than 102.
        long TID = -1;
        int cop;
        int s;
        if (packets.length > 0){
            cop = packets[0].readByte(7);
            s = packets[0].readInt(5, 2, true);
            if (cop == 102){ //102 == 0x66
                TID = ByteArrayUtil.packLong(s, packets[0].readInt(9, 2, true));
            }
            else return -1;
        }
        return TID;
    }

    /**
     * createPacket() create a new MCP packet with the specified data.
     * @param length int
     * @param opcode byte
     * @param sourceId int
     * @param destinationId int
     */
    Packet createPacket(int length, byte opcode, int sourceId, int destinationId)
    {
        Packet packet = new Packet(Packet.PacketType.MCP, length);
        // Zeroes the 3-byte counter slot. handleOutgoing() overwrites it with the current counter
        // before encryption. Layout: 0-2 counter, 3-4 source, 5-6 destination, 7 opcode.
        packet.writeLong(0L, 0, 3, true);

        packet.writeInt(sourceId, 3, 2, true);
        packet.writeInt(destinationId, 5, 2, true);
        packet.writeByte(opcode, 7);

        return packet;
    }

    /**
     * createThread() create a new channel and return it.
     * @param deviceId long
     * @return Channel
     */
    @Override
    Channel createThread(long deviceId)
    {
        return new McpStateMachine(deviceId, this.handler);
    }

    /**
     * parseSensorValues() parses a byte array and returns the extracted SensorType values.
     * @param data byte[]
     * @param offset int
     * @return List of SensorValue
     */
    List<SensorValue> parseSensorValues(byte[] data, int offset)
    {
        // Returns null, not an empty list, until setSensorListener() is called.
        if (this.sensorListener == null)
            return null;
        else
            return this.sensorListener.parseSensorValues(data, offset);
    }

    /**
     * setCounter() sets the current transmit sequence message counter to the ID specified.
     * @param messageCounter int
     */
    void setCounter(int messageCounter)
    {
        // Stored minus one because nextMessageCounter() increments before reading, so the next packet
        // carries exactly this value. setCounter(100) makes the next counter 100, and
        // setCounter(0) stores -1 and then yields 0.
        this.messageCounter.set(messageCounter - 1);

    }

    /**
     * setPayloadProvider() set the payload provider used to get the payload from an action.
     * @param payloadProvider PayloadEncoder
     */
    void setPayloadProvider(PayloadEncoder payloadProvider)
    {
        this.payloadProvider = payloadProvider;
    }

    /**
     * setSensorListener() set the parser used for sensor values.
     * @param sensorListener SensorParser
     */
    void setSensorListener(SensorParser sensorListener)
    {
        this.sensorListener = sensorListener;
    }

    synchronized void setSourceId(short sourceId)
    {
        this.sourceId = sourceId;
    }

    /**
     * setNetworkIv() set the networkIv.
     * @param networkIv byte[] the 8 byte networkIv to be set.
     */
    public void setNetworkIv(byte[] networkIv)
    {
        if (networkIv == null)
            throw new IllegalArgumentException("networkIv can't be null.");

        if (networkIv.length != 8)
            throw new IllegalArgumentException("networkIv must be 8 bytes long.");

        // Copies into the existing array, so later changes to the caller's array have no effect
        // here.
        System.arraycopy(networkIv, 0, this.networkIv, 0, this.networkIv.length);
    }


    /**
     * getPayload() fetch the payload from the predefined payload provider.
     * @param action MeshAction
     * @return byte[]
     */
    byte[] getPayload(MeshAction action)
    {
        // Returns null while no provider is set. Callers get no payload rather than an exception.
        return this.payloadProvider == null ? null : this.payloadProvider.getPayloadFromAction(action);
    }

    /**
     * getDeviceIdForReceive() returns the id field at offset 3 of the packet.
     * @param packet Packet
     * @return int
     */
    @Override
    int getDeviceIdForReceive(Packet packet)
    {
        return packet.readInt(3, 2, true);
    }

    /**
     * onTimeout() handle the timeout event.
     */
    @Override
    void onTimeout()
    {
        // Clearing the instance after the base handling makes the next getInstance() build a fresh
        // layer.
        super.onTimeout();
        // Force new initialization if this step is reached.
        McpLayer.instance = null;
    }

    /**
     * addIgnoredId() register an id (lower 16 bits) to be ignored.
     * @param deviceId int
     */
    void addIgnoredId(int deviceId)
    {
        // Only the low 16 bits are kept: 0x12345 is stored as 0x2345.
        this.ignoredIds.add(deviceId & 0xFFFF);
    }

    /**
     * onDataReceived() decrypt the received data in place.
     * @throws MeshException
     */
     @Override
     public void onDataReceived(byte[] args) throws MeshException
     {
        // The result replaces the caller's array in place. It must be at least args.length bytes
        // or arraycopy throws, and extra bytes are dropped.
        byte[] encrypted = McpCipher.decode(args, Crypto.getKey("NETKEY"));
		System.arraycopy(encrypted, 0, args, 0, args.length);
     }

    /**
     * processOutgoing() encrypt the outgoing data.
     * @param args byte[]
     * @throws MeshException
     * @return byte[]
     */
    @Override
    public byte[] processOutgoing(byte[] args) throws MeshException
	{
        // Uses the same key name whose MIC PacketDispatcher checks on receive and computes on
        // send.
        return McpCipher.encode(args, Crypto.getKey("NETKEY"));
    }

    /**
     * nextMessageCounter() increase the message counter and return its lower 24 bits.
     * @return long
     */
    long nextMessageCounter()
    {
        // Wraps at 24 bits: a counter of 0x1000005 yields 5.
        return 0x00ffffff & this.messageCounter.incrementAndGet();
    }

    /**
     * isIgnored() whether the id was registered to be ignored.
     * @param deviceId int
     * @return boolean
     */
    boolean isIgnored(int deviceId)
    {
        return ignoredIds.contains(deviceId);
    }

    /**
     * isHandledLocally() HandleLocally based on the received packet.
     * @param packet Packet
     * @return boolean True if handled locally
     */
    @Override
    boolean isHandledLocally(Packet packet)
    {
		// Returns false only for packets longer than 8 bytes that either reach the known length
		// for their opcode or carry an opcode listed in ignoredIds. Everything else, including
		// short packets, counts as handled locally.
		if (packet.getLength() > 8)
		{
			int opcode = packet.readByte(7);

			if (McpLayer.isExtended((byte)opcode))
				opcode = OpcodeLengths.combineBytes((byte)opcode, packet.readByte(8));

			if (OpcodeLengths.lengths.containsKey(opcode & 0xFFFF))
			{
				// Packets shorter than the registered length for their opcode fall through to
				// true.
				if (packet.getLength() >= OpcodeLengths.lengths.get(opcode & 0xFFFF).intValue())
					return false;
			}
			else if (ignoredIds.contains(opcode & 0xFFFF))
				return false;
		}

		return true;
	}

    /**
     * nextTransactionId() increment the second counter and return its lower 8 bits.
     * @return byte
     */
    byte nextTransactionId()
    {
        // Wraps at 8 bits: after 255 the next call returns 0.
        return (byte)(this.transactionCounter.incrementAndGet() & 0xFF);
    }

    /**
     * isExtended() is the opcode 16 bit instead of 8 bit. 16 bit opcodes start with 1 in the MSB, the rest of the byte
     * is the lower 8 bits.
     * @param opcode byte
     * @return bool
     */
    static boolean isExtended(byte opcode)
    {
        // The byte sign-extends, so the mask leaves -128 exactly when the top bit is set: 0x82 is
        // extended, 0x0A is not.
        return (opcode & ~0x7F) == Byte.MIN_VALUE;
    }

    /**
     * getLastByte() return last byte from the packet.
     * @param packet Packet
     * @return byte
     */
    byte getLastByte(Packet packet) {
		// Copies the whole payload on each call. An empty payload makes the index -1 and throws.
		return packet.copyPayload()[packet.getLength() - 1 ];
	}

    /**
     * getSourceId()  return the id this device sends from.
     * @return short
     */
    synchronized short getSourceId()
    {
        return this.sourceId;

    }

    /**
     * getNetworkIv() return a copy of the network IV.
     * @return byte[] the 8 byte networkIv.
     */
    public byte[] getNetworkIv()
    {
        // Returns a copy so callers can't alter the stored IV.
        byte[] networkIv = new byte[this.networkIv.length];

        System.arraycopy(this.networkIv, 0, networkIv, 0, this.networkIv.length);
        return networkIv;

    }
}
