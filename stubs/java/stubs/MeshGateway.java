// Host stand-in for a LAN gateway / mesh light on UDP (loopback, port 18188), speaking the project's LAN frame as
// com/ws/up/base/protocol defines it (ProtocolMessages.SessionPacket / SessionHeader / SegmentFrame, BufProcessor's
// big-endian fields) and as LanNetwork.Heartbeat.parseRole reads it:
//   0x5A, 0x01, frameLen(2), keyId(4, zero: no UAK), nonce(4),
//   header: mac(4) flags(2) sourceId(8) destId(8) srcShort(2) relayId(8) destShort(2) keyA(2) glkId(4, zero) pad(5),
//   pad(1) crcLen(2), then [timestamp(4) segment: id(2) lengthA(1) lengthB(1) body] zero-padded to 16 bytes;
//   frameLen counts from after the nonce; mac is the CRC32 of everything after the mac.
// The CRC key of Codec.getDefault() (NetworkModels.KeyEntry.createCrcKey) is CRC32 (Codec's key type 16); the project
// has no TypeZeroDevice.wrap, so the discover / announce segments are known only by their ids (0x8888, 0x8080).
// Behaviour: an announce (segment 0x8080) is not answered; a discover (segment 0x8888) is answered by this node's role (segment lengthA 1: flag 0 + NodeInfo) and
// its device info (lengthA 3: flag 0 + DeviceInfo). Any other segment is a command to the device at destShort: the
// node keeps its body as that device's state and sends the segment back to the sender with source and destination
// swapped, as the state report, under the reply code that BaseDevice waits for (a plain segment, id 0..0xFF, comes
// back as id 0x40 | (id & 0xF) with no length bytes; another keeps its id with lengthA + 1); a frame that fails its
// CRC is dropped. A read (a plain segment id 0x30 | code, or a group slot read) is no command: it leaves the state as
// it was. Reads the device answers from what it keeps rather than by the echo:
// - a plain code's value (values): the write of a code (id 0x20 | code) keeps its body, its read (0x30 | code) answers
//   it (the power-on state, code 9, starts supported and off; a value never written or set reads as zeros);
// - group slots (lengthA 0x12, BaseDevice.syncGroups / sendSetting: ExtendedPacket type, then its body): type 3 reads
//   the slots (status 0, then ExtendedPacket.ShortList: count, the group short id of each slot, 0 for a free one);
//   type 0 writes the PairInfo's short id into the slot of its flag (status 0 and the pair, status 1 past the slots);
//   the off list (a power strip's sockets' unit devices, NetTrans.AddUnitDeviceTrans): type 0x10 writes the unit's short id
//   under its socket (units), type 0x13 reads the short ids written (status 0, then a ShortList of them);
// - timers (plain ctrl code 8, MessageBase.EasyLocalTimerProt: index = enabled bit | position, then 6 bytes): the
//   write (id 0x28) keeps the record at its position; the read (id 0x38) of index 0xFF answers 0xFF, the number of
//   positions and a 6-byte mask of the positions kept (position 0 is the top bit of the first byte), a read of a
//   position answers the record kept there (an empty one with only the position when none is).
// - the router a device is to join (lengthA 26, ProtocolMessages.LinkInfo: link type 1, then WifiCredentials: the SSID and
//   the password, each a length byte and its bytes), as NetTrans.LinkDeviceTrans sends it: kept per short id (wifi) and
//   answered with status 0 and the link info it was sent;
// - leaving: a join request (lengthA 10, ProtocolMessages.AddressPacket) with no network id, as BaseDevice.startDeleteSession
//   sends it, is answered with status 0 once the device has forgotten what it kept (state, values, group slots, timers);
// - status: a status query (a plain segment 0x50..0x5F, AbstractActionSender.onIdle's 0x53) is no command: it is
//   answered by the status report that AbstractActionSender.queryStatus parses (id 0x52, a ValueMap: tag 34, the on/off
//   state the device was switched to under code 0 as a mask of its channels (bit i: channel i, as
//   BaseDevice.getTimeStamp reads it), each channel that a code 7 command picks (ChannelPayload: mode, the channels'
//   bits, then hold, their new states) set as it says, then the readings a test set in readings);
// - a light sensor (control code 15, MessageBase.LightSensor): a read in mode 3 answers its illuminance reading (tag 80);
// - IR (control code 5, BaseDevice.sendIrKey / sendIrCode / sendKeyStroke): a blaster keeps the last IR frame it sent
//   (the 7 code bytes of a key; the bytes of a code after its type 5 and sub-op 0); a learn order (5, 0x91) is answered, after
//   the echo, by the learn result that BaseDevice.handleCommand reads (lengthA 6: 5, 0x93, the order's two bytes, a
//   length, then the code it hears, its own last frame behind 00 FF FF, as one run-length literal); a custom remote's
//   learn order (setting 40 with the key slot: lengthA 0x12, type 0, the slot, 40) is answered, after the echo, by the
//   result for that slot (lengthA 6: 5, 0xA3, the slot) once the blaster has a frame to hear, and the blaster keeps the
//   code it heard in that slot (irLearned); a learned key's press (IrValue: 5, 0xA0, the slot) sends the slot's code.
// - a group (destShort 0..0x7FFF, BaseDevice.isGroup): as the mesh behind it does, each device behind it that holds the
//   group's short id in a slot (the All group, short id 0: every device) takes the frame as its own command.
// Joining a network (register): as a gateway that the user signed in to their account does, it puts its lan into
// the network on the cloud as two of the sync's transactions: the lan ("lans/<lanId>", lanType 2, linkType 1: the
// devices behind it are mesh nodes, which take a group's frame by its mesh short id (NetworkRouter.buildRouteAddr); the lan id is the
// one phones derive from the access point's BSSID, UniId.ShrunkUniId(bssid).toUniId()) and the route of each mesh
// device behind it ("routes/<devId>/lans/<lanId>": its local address is this gateway's UDP address and the device's
// short id and its id as the host id, CommAddr.toJson's form, as the app's router stamps a device's address), and
// each such device's timer configuration ("devices/<devId>/timerConfig": supportedCount, the timer positions it keeps).
// report: it tells the cloud the state of a device behind it (online, its value and readings), as the processor's status.
// Run: java stubs.MeshGateway [port]; from tests: new MeshGateway(0).start().getPort().
package stubs;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;

public class MeshGateway {
    static final short DISCOVER = (short) 0x8888, ANNOUNCE = (short) 0x8080;
    static final int HEADER_LEN = 4 + 2 + 8 + 8 + 2 + 8 + 2 + 2 + 4 + 5;
    /** A device's answer comes back over the mesh behind the gateway, not at once: the app starts waiting for it once its send is done. */
    static final long MESH_HOP_MS = 40;

    public final long nodeId = new Random().nextLong() | 1L;   // never zero: parseRole needs a value
    public long netId;
    public short shortId = 1, devType = 0x0101, fwVer = 0x0100;
    /** The last command body per destination short id. */
    public final Map<Integer, byte[]> states = new ConcurrentHashMap<>();
    /** Group and timer slots a device has; per short id, the group short id of each slot and the timer records by position. */
    public int groupSlots = 8, timerSlots = 16;
    public final Map<Integer, short[]> groups = new ConcurrentHashMap<>();
    /** The off list of a device, per short id: the unit device's short id under each socket it was told. */
    public final Map<Integer, Map<Integer, Short>> units = new ConcurrentHashMap<>();
    public final Map<Integer, Map<Integer, byte[]>> timers = new ConcurrentHashMap<>();
    /**
     * What a device was told under each plain ctrl code (the write, id 0x20 | code: its configuration, parameters,
     * power-on state) and what it reads on its own (a test sets a sensor's reading here); per short id, by code. A read
     * (id 0x30 | code) answers from it. A device starts with its power-on state (code 9, MessageBase.SensorToggle)
     * supported and off.
     */
    public final Map<Integer, Map<Integer, byte[]>> values = new ConcurrentHashMap<>();
    /** What a sensor behind it reads (a test sets it), per short id: status tag (34 on/off aside) to value, e.g. 80 illuminance, 83 PM2.5. */
    public final Map<Integer, Map<Integer, Long>> readings = new ConcurrentHashMap<>();
    /** The last IR frame each blaster sent (by its short id), which it hears when it learns. */
    public final Map<Integer, byte[]> irSent = new ConcurrentHashMap<>();
    /** The router each device was told to join (by its short id): its SSID and password. */
    public final Map<Integer, String[]> wifi = new ConcurrentHashMap<>();
    /** The codes each blaster learned (by its short id), by key slot. */
    public final Map<Integer, Map<Integer, byte[]>> irLearned = new ConcurrentHashMap<>();

    /** The short ids of the devices behind it (those it registered). */
    public final java.util.Set<Integer> behind = ConcurrentHashMap.newKeySet();

    private final DatagramSocket socket;
    private volatile boolean running = true;

    public MeshGateway(int port) throws SocketException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public MeshGateway start() {
        Thread t = new Thread(this::loop, "MeshGateway");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public void stop() {
        running = false;
        socket.close();
    }

    public static void main(String[] args) throws Exception {
        MeshGateway g = new MeshGateway(args.length > 0 ? Integer.parseInt(args[0]) : 18188).start();
        System.out.println("MeshGateway on udp 127.0.0.1:" + g.getPort());
        Thread.currentThread().join();
    }

    /** One frame as read: header fields and the segment. */
    static final class Frame {
        long sourceId, destId, relayId;
        int srcShort = -1, destShort = -1;
        short segmentId;
        int lengthA;
        byte[] body;
    }

    private void loop() {
        byte[] buf = new byte[2048];
        while (running) {
            DatagramPacket in = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(in);
            } catch (IOException e) {
                if (!running) return;
                continue;
            }
            Frame f = decode(Arrays.copyOf(in.getData(), in.getLength()));
            if (f == null) continue;
            try {
                byte[][] answers = answer(f);
                if (f.segmentId != DISCOVER && answers.length > 0) Thread.sleep(MESH_HOP_MS);
                for (byte[] out : answers) socket.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
            } catch (IOException | InterruptedException ignored) {
                // the sender went away
            }
        }
    }

    byte[][] answer(Frame f) {
        if (netId == 0) netId = f.sourceId;
        if (f.segmentId == DISCOVER) {
            ByteBuffer node = ByteBuffer.allocate(1 + 1 + 1 + 8 + 8 + 2 + 1);
            node.put((byte) 0).put((byte) 0x10).put((byte) 0x01).putLong(nodeId).putLong(netId).putShort(shortId).put((byte) 0);
            ByteBuffer info = ByteBuffer.allocate(1 + 6 + 1);
            info.put((byte) 0).putShort(fwVer).putShort(devType).putShort(shortId).put((byte) 0);
            return new byte[][]{
                    encode(nodeId, f.sourceId, shortId, f.srcShort, (short) 0x8181, 1, node.array()),
                    encode(nodeId, f.sourceId, shortId, f.srcShort, (short) 0x8383, 3, info.array())};
        }
        if (f.segmentId == ANNOUNCE) return new byte[0][];      // the phone's presence: nothing to answer
        int from = f.destShort >= 0 ? f.destShort : shortId;
        if (f.destShort >= 0 && from <= 0x7FFF) {      // a group's short id (BaseDevice.isGroup): the mesh hands the frame to each device holding the group
            for (int dev : behind) {
                if (from != 0 && !holds(dev, from)) continue;      // 0: the All group, every device
                Frame m = new Frame();
                m.sourceId = f.sourceId; m.destId = f.destId; m.relayId = f.relayId; m.srcShort = f.srcShort; m.destShort = dev;
                m.segmentId = f.segmentId; m.lengthA = f.lengthA; m.body = f.body;
                answer(m);
            }
        }
        boolean plain = (f.segmentId & 0xFFFF) <= 0xFF;
        int code = f.segmentId & 0xF;
        boolean read = plain && (f.segmentId & 0x30) == 0x30 || !plain && f.lengthA == 0x12 && f.body.length >= 1 && (f.body[0] == 3 || f.body[0] == 0x13);
        Map<Integer, byte[]> kept = values.computeIfAbsent(from, k -> new ConcurrentHashMap<>(Map.of(9, new byte[]{(byte) 0x80, 0, 0, 0})));
        if (plain && (f.segmentId & 0xF0) == 0x50)             // a status query: the status report
            return new byte[][]{encode(nodeId, f.sourceId, from, f.srcShort, (short) 0x52, 0, status(from, kept))};
        if (!plain && f.lengthA == 10 && f.body.length >= 22 && Arrays.equals(Arrays.copyOfRange(f.body, 14, 22), new byte[8])) {
            states.remove(from);        // a join request with no network (AddressPacket): the device leaves it and forgets what it kept
            values.remove(from);
            groups.remove(from);
            units.remove(from);
            timers.remove(from);
            return new byte[][]{encode(nodeId, f.sourceId, from, f.srcShort, f.segmentId, 11, new byte[]{0})};
        }
        if (!read) states.put(f.destShort, f.body);
        if (plain && code != 8 && (f.segmentId & 0x30) == 0x20) kept.put(code, f.body);
        if (plain && code == 7 && (f.segmentId & 0x30) == 0x20 && f.body.length >= 2)    // the channels of mode take their bits in hold
            kept.put(0, new byte[]{(byte) (kept.getOrDefault(0, new byte[1])[0] & ~f.body[0] | f.body[0] & f.body[1])});
        short reply = plain ? (short) (0x40 | code) : f.segmentId;
        byte[] body = !plain && f.lengthA == 0x12 ? groupSlots(from, f.body)
                : !plain && f.lengthA == 26 ? link(from, f.body)
                : plain && code == 8 ? timer(from, f.segmentId, f.body)
                : read && code == 15 && f.body.length >= 2 && f.body[1] == 3 ? lightReading(from)
                : read ? kept.getOrDefault(code, new byte[f.body.length]) : f.body;
        byte[] echo = encode(nodeId, f.sourceId, from, f.srcShort, reply, plain ? 0 : f.lengthA + 1, body);
        if (plain && code == 5) irSent.put(from, Arrays.copyOf(f.body, 7));
        else if (!plain && f.lengthA == 6 && f.body.length > 2 && f.body[0] == 5 && f.body[1] == 0)
            irSent.put(from, Arrays.copyOfRange(f.body, 2, f.body.length));
        else if (!plain && f.lengthA == 6 && f.body.length >= 4 && f.body[0] == 5 && f.body[1] == (byte) 0x91 && irSent.containsKey(from))
            return new byte[][]{echo, encode(nodeId, f.sourceId, from, f.srcShort, f.segmentId, 6, learned(f.body, irSent.get(from)))};
        else if (!plain && f.lengthA == 6 && f.body.length >= 3 && f.body[0] == 5 && f.body[1] == (byte) 0xA0
                && irLearned.getOrDefault(from, Map.of()).containsKey(f.body[2] & 0xFF))
            irSent.put(from, irLearned.get(from).get(f.body[2] & 0xFF));
        else if (!plain && f.lengthA == 0x12 && f.body.length >= 4 && f.body[0] == 0 && ByteBuffer.wrap(f.body, 2, 2).getShort() == 40 && irSent.containsKey(from)) {
            irLearned.computeIfAbsent(from, k -> new ConcurrentHashMap<>()).put(f.body[1] & 0xFF, irSent.get(from));
            return new byte[][]{echo, encode(nodeId, f.sourceId, from, f.srcShort, f.segmentId, 6, new byte[]{5, (byte) 0xA3, f.body[1]})};
        }
        return new byte[][]{echo};
    }

    /**
     * The status report (AbstractActionSender.queryStatus: ConditionalBody type 2, a ValueMap): tag 34, the on/off state
     * that the device was switched to (code 0) with its channels (code 7), one bit each, then its readings, each tag with
     * as many bytes as its tag type gives.
     */
    private byte[] status(int dev, Map<Integer, byte[]> kept) {
        ByteBuffer b = ByteBuffer.allocate(256).put((byte) 34).put(kept.getOrDefault(0, new byte[1])[0]);
        for (Map.Entry<Integer, Long> r : readings.getOrDefault(dev, Map.of()).entrySet()) {
            int size = tagSize(r.getKey());
            b.put(r.getKey().byteValue());
            for (int i = size - 1; i >= 0; i--) b.put((byte) (r.getValue() >> (8 * i)));
        }
        return Arrays.copyOf(b.put((byte) 0).array(), b.position());
    }

    /** The value bytes of a one-byte status tag (ProtocolMessages.TlvUtil.tagType). */
    private static int tagSize(int tag) {
        return tag <= 0x0F ? 0 : tag <= 0x4F ? 1 : tag <= 0x9F ? 2 : 4;
    }

    /** A light sensor's answer to a read of its current brightness (LightSensor mode 3): its illuminance reading (tag 80). */
    private byte[] lightReading(int dev) {
        long lux = readings.getOrDefault(dev, Map.of()).getOrDefault(80, 0L);
        return new byte[]{14, 3, (byte) (lux >> 8), (byte) lux};
    }

    /** The learn result of a learn order: its bytes, then the code heard (00, FF FF, the frame) as one literal run (RleDecoder.expand). */
    private static byte[] learned(byte[] order, byte[] ir) {
        ByteBuffer b = ByteBuffer.allocate(5 + 1 + 3 + ir.length).put((byte) 5).put((byte) 0x93).put(order[2]).put(order[3]);
        return b.put((byte) (1 + 3 + ir.length)).put((byte) (3 + ir.length)).put(new byte[]{0, -1, -1}).put(ir).array();
    }

    /** A link order (LinkInfo): a Wi-Fi one (type 1) is kept as the router the device joins; the answer is status 0 and the order. */
    private byte[] link(int dev, byte[] body) {
        int s = body.length >= 2 ? body[1] & 0xFF : 0, p = body.length > 2 + s ? body[2 + s] & 0xFF : -1;
        if (p >= 0 && body[0] == 1 && body.length >= 3 + s + p) {
            wifi.put(dev, new String[]{new String(body, 2, s, java.nio.charset.StandardCharsets.UTF_8),
                    new String(body, 3 + s, p, java.nio.charset.StandardCharsets.UTF_8)});
        }
        return ByteBuffer.allocate(1 + body.length).put((byte) 0).put(body).array();
    }

    private boolean holds(int dev, int group) {
        for (short s : groups.getOrDefault(dev, new short[0])) if ((s & 0xFFFF) == group) return true;
        return false;
    }

    private byte[] groupSlots(int dev, byte[] body) {
        if (body.length >= 1 && (body[0] & 0xF0) == 0x10) {     // the off list
            Map<Integer, Short> kept = units.computeIfAbsent(dev, k -> new java.util.concurrent.ConcurrentSkipListMap<>());
            if (body[0] == 0x13) {
                ByteBuffer b = ByteBuffer.allocate(2 + 2 * kept.size()).put((byte) 0).put((byte) kept.size());
                for (short s : kept.values()) b.putShort(s);
                return b.array();
            }
            if (body[0] != 0x10 || body.length < 4) return body;
            kept.put(body[1] & 0xFF, ByteBuffer.wrap(body, 2, 2).getShort());
            return new byte[]{0, body[1], body[2], body[3]};
        }
        short[] slots = groups.computeIfAbsent(dev, k -> new short[groupSlots]);
        if (body.length >= 1 && body[0] == 3) {
            ByteBuffer b = ByteBuffer.allocate(2 + 2 * slots.length).put((byte) 0).put((byte) slots.length);
            for (short s : slots) b.putShort(s);
            return b.array();
        }
        if (body.length < 4 || body[0] != 0) return body;
        int slot = body[1] & 0xFF;
        if (slot >= slots.length) return new byte[]{1, body[1], body[2], body[3]};
        slots[slot] = ByteBuffer.wrap(body, 2, 2).getShort();
        return new byte[]{0, body[1], body[2], body[3]};
    }

    private byte[] timer(int dev, short id, byte[] body) {
        if (body.length < 7) return body;
        Map<Integer, byte[]> kept = timers.computeIfAbsent(dev, k -> new ConcurrentHashMap<>());
        int position = body[0] & 0x3F;
        if ((id & 0x30) == 0x20) {
            if (position < timerSlots) kept.put(position, Arrays.copyOf(body, 7));
            return body;
        }
        if ((id & 0x30) != 0x30) return body;
        if (body[0] != (byte) 0xFF) return kept.getOrDefault(position, new byte[]{(byte) position, 0, 0, 0, 0, 0, 0});
        byte[] mask = new byte[6];
        for (int p : kept.keySet()) mask[p / 8] |= (byte) (0x80 >> (p % 8));
        return ByteBuffer.allocate(8).put((byte) 0xFF).put((byte) timerSlots).put(mask).array();
    }

    /** Puts the lan of the access point bssid, and the routes and timer configurations of the devices (id -> short id), into the network. */
    public int register(String cloudUrl, String accessToken, String networkId, String bssid, Map<String, Integer> devices) throws IOException {
        long mac = Long.parseLong(bssid.replace(":", ""), 16);
        String lanId = new com.ws.up.frame.UniId.ShrunkUniId(mac).toUniId().toString();
        long now = System.currentTimeMillis();
        StringBuilder t = new StringBuilder("[" + transaction(now, "lans/" + lanId, "{\"lanType\":2,\"linkType\":1,\"name\":\"Gateway\"}"));
        for (Map.Entry<String, Integer> d : devices.entrySet()) {
            behind.add(d.getValue());
            String local = String.format("{\"addrType\":0,\"channelType\":2,\"shortID\":%d,\"hostID\":\"%s\",\"lanID\":\"%s\",\"addr\":\"04%04X7F000001\"}",
                    d.getValue(), d.getKey(), lanId, getPort());
            t.append(',').append(transaction(now, "routes/" + d.getKey() + "/lans/" + lanId,
                    "{\"local\":" + quote(local) + ",\"lastUpdateUtc\":" + now + "}"));
            t.append(',').append(transaction(now, "devices/" + d.getKey() + "/timerConfig", "{\"supportedCount\":" + timerSlots + "}"));
        }
        String body = "{\"accessToken\":\"" + accessToken + "\",\"transactions\":" + t + "]}";
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(cloudUrl + "/network/networks/" + networkId + "/transactions").openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        int code = c.getResponseCode();
        c.getInputStream().close();
        return code;
    }

    /**
     * Reports to the cloud the state of a device behind it, as it does when a sensor's reading changes: the device is
     * online with its value (a door sensor: 1 open, 0 closed) and its readings (tlv, e.g. {"door":{"state":1}}).
     */
    public int report(String cloudUrl, String accessToken, String networkId, String devId, int value, String tlv) throws IOException {
        String body = "{\"accessToken\":\"" + accessToken + "\",\"status\":[{\"deviceId\":\"" + devId + "\",\"isOnline\":true,\"value\":"
                + value + ",\"tlv\":" + tlv + "}]}";
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(cloudUrl + "/processor/networks/" + networkId + "/status").openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        int code = c.getResponseCode();
        c.getInputStream().close();
        return code;
    }

    private static String transaction(long utc, String uri, String value) {
        return "{\"ID\":" + (utc * 1000 + new Random().nextInt(1000)) + ",\"method\":\"PUT\",\"uri\":\"" + uri + "\",\"occurUtc\":" + utc + ",\"value\":" + value + "}";
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static byte[] encode(long sourceId, long destId, int srcShort, int destShort, short segmentId, int lengthA, byte[] body) {
        boolean plain = (segmentId & 0xFFFF) <= 0xFF;         // a plain segment has no length bytes
        int tail = 4 + (plain ? 2 : 4) + body.length;         // timestamp + segment header + body
        int padded = (tail + 15) / 16 * 16;
        ByteBuffer b = ByteBuffer.allocate(2 + 2 + 4 + 4 + HEADER_LEN + 3 + padded);
        b.put((byte) 0x5A).put((byte) 0x01).putShort((short) 0).put(new byte[4]).putInt(new Random().nextInt());
        int macAt = b.position();
        int flags = (sourceId != 0 ? 1 : 0) | (destId != 0 ? 2 : 0) | (srcShort >= 0 ? 4 : 0) | (destShort >= 0 ? 0x10 : 0);
        b.put(new byte[4]).putShort((short) flags).putLong(sourceId).putLong(destId).putShort((short) srcShort)
                .putLong(0L).putShort((short) destShort).put(new byte[]{0, -1}).put(new byte[4]).put(new byte[5]);
        b.put((byte) (padded - tail)).putShort((short) padded);
        b.putInt((int) (System.currentTimeMillis() / 1000L)).putShort(segmentId);
        if (!plain) b.put((byte) lengthA).put((byte) body.length);
        b.put(body);
        byte[] out = b.array();
        CRC32 crc = new CRC32();
        crc.update(out, macAt + 4, out.length - macAt - 4);
        ByteBuffer.wrap(out, macAt, 4).putInt((int) crc.getValue());
        ByteBuffer.wrap(out, 2, 2).putShort((short) (out.length - macAt));
        return out;
    }

    static Frame decode(byte[] d) {
        try {
            ByteBuffer b = ByteBuffer.wrap(d);
            if (b.get() != 0x5A) return null;
            b.get();
            int frameLen = b.getShort() & 0xFFFF;
            byte[] keyId = new byte[4];
            b.get(keyId);
            if (!Arrays.equals(keyId, new byte[4])) return null;    // UAK-encrypted: no key here
            b.getInt();
            int macAt = b.position();
            int end = Math.min(d.length, macAt + frameLen);
            int mac = b.getInt();
            CRC32 crc = new CRC32();
            crc.update(d, macAt + 4, end - macAt - 4);
            if ((int) crc.getValue() != mac) return null;
            Frame f = new Frame();
            int flags = b.getShort();
            long src = b.getLong(), dst = b.getLong();
            int srcShort = b.getShort() & 0xFFFF;
            long relay = b.getLong();
            int destShort = b.getShort() & 0xFFFF;
            f.sourceId = (flags & 1) != 0 ? src : 0;
            f.destId = (flags & 2) != 0 ? dst : 0;
            f.srcShort = (flags & 4) != 0 ? srcShort : -1;
            f.relayId = (flags & 8) != 0 ? relay : 0;
            f.destShort = (flags & 0x10) != 0 ? destShort : -1;
            b.position(b.position() + 2);
            byte[] glk = new byte[4];
            b.get(glk);
            if (!Arrays.equals(glk, new byte[4])) return null;      // GLK-encrypted: no key here
            b.position(b.position() + 5 + 1 + 2 + 4);               // pad, crcLen, timestamp
            f.segmentId = b.getShort();
            int length;
            if ((f.segmentId & 0xFFFF) <= 0xFF) {                   // plain segment: no length bytes
                length = end - b.position();
            } else {
                f.lengthA = b.get() & 0xFF;
                length = Math.min(b.get() & 0xFF, end - b.position());
            }
            f.body = new byte[Math.max(0, length)];
            b.get(f.body);
            return f;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
