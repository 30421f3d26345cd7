/*
 * Builds, masks and checks the MASP control packets a mesh controller uses to associate devices,
 * distribute and update network keys, cancel association and remove devices. A single lazily
 * created instance wraps each outgoing packet through MeshThread's send helpers and stamps most
 * packets with an 8-bit rolling sequence byte. A static opcode table gives each packet's expected
 * total length and the width of its device-id field. The table decides which packets are handled
 * locally and where the id is read from. Authorization codes and the current local association id
 * are kept per instance, and both are lost when a timeout discards the instance.
 */
package com.calterex.internal.mesh_le;

import android.os.Bundle;

import com.calterex.csrmesh2.MeshConstants;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Handles the MASP packets: association, key distribution, key update and device removal.
 */
final class MaspThread extends MeshThread {
  // Mask applied to MASP payloads (placeholder value, 25 bytes).
  private static final byte[] xorKey = new byte[25];
  /**
   * Shared by fillRandom; it is assigned in the static block at the end of the class.
   */
  private static final SecureRandom random;
  private static MaspThread instance = null;
  static final byte[] defaultIv = {0, 0, 0, 0, 0, 0, 0, 1};
  /**
   * Maps an opcode to its expected total packet length and its id width: 4 bytes when
   * usesLongLength is true, otherwise 2. For example, 0x02 maps to 15 bytes with a 4-byte id,
   * which matches requestAssociation's layout.
   */
  private static final HashMap<Byte, PacketSpec> packetSpecs = new HashMap<Byte, PacketSpec>();
  private static class PacketSpec {
    public int length;
    public boolean usesLongLength;
    PacketSpec(int length, boolean usesLongLength) {
      this.length = length;
      this.usesLongLength = usesLongLength;
    }
  }
  static {
    packetSpecs.put((byte)0x00, new PacketSpec(18, true));
    packetSpecs.put((byte)0x01, new PacketSpec(18, false));
    packetSpecs.put((byte)0x02, new PacketSpec(15, true));
    packetSpecs.put((byte)0x03, new PacketSpec(7, true));
    packetSpecs.put((byte)0x04, new PacketSpec(15, true));
    packetSpecs.put((byte)0x05, new PacketSpec(15, true));
    packetSpecs.put((byte)0x06, new PacketSpec(14, true));
    packetSpecs.put((byte)0x07, new PacketSpec(14, true));
    packetSpecs.put((byte)0x08, new PacketSpec(14, true));
    packetSpecs.put((byte)0x09, new PacketSpec(14, true));
    packetSpecs.put((byte)0x0a, new PacketSpec(8, true));
    packetSpecs.put((byte)0x0b, new PacketSpec(6, true));
    packetSpecs.put((byte)0x0c, new PacketSpec(15, true));
    packetSpecs.put((byte)0x0d, new PacketSpec(7, true));
    packetSpecs.put((byte)0x0e, new PacketSpec(18, false));
    packetSpecs.put((byte)0x0f, new PacketSpec(9, true));
    packetSpecs.put((byte)0x10, new PacketSpec(18, false));
    packetSpecs.put((byte)0x11, new PacketSpec(16, false));
    packetSpecs.put((byte)0x12, new PacketSpec(14, false));
    packetSpecs.put((byte)0x13, new PacketSpec(15, false));
    packetSpecs.put((byte)0x14, new PacketSpec(8, false));
    packetSpecs.put((byte)0x19, new PacketSpec(10, false));
    packetSpecs.put((byte)0x16, new PacketSpec(9, false));
    packetSpecs.put((byte)0x15, new PacketSpec(12, false));
    packetSpecs.put((byte)0x17, new PacketSpec(12, false));
    packetSpecs.put((byte)0x18, new PacketSpec(16, false));
  }

  static byte[] sharedBuffer = new byte[8];
  /**
   * Maps a device id to its pending authorization code; requestAssociation uses putIfAbsent on it
   * to reject a second code for the same device.
   */
  private ConcurrentHashMap<Integer, Long> authCodes = new ConcurrentHashMap<Integer, Long>();

  private MaspThread() {
    super(false);
    super.setName("MASP-" + getId());
    // Field initializers run before this body, so this replaces the initial zero with a random
    // start in 0..255.
    sequence.set(new SecureRandom().nextInt() & 0xff);
    // These collections are inherited from MeshThread and are wrapped so that channel threads can
    // share them.
    pendingRequests = Collections.synchronizedList(new ArrayList<>(10));
    activeThreads = Collections.synchronizedMap(new HashMap<>(10));
    idleThreads = Collections.synchronizedList(new ArrayList<>());
    threadCount = new AtomicInteger(0);
  }

  /**
   * Creates a new channel.
   * @param sequence The sequence number of the channel.
   * @return The MESH-LE channel instance.
   * @see Channel
   */
  @Override
  Channel createThread(final long sequence) {
    // Each channel gets this thread's handler so that its results reach the same place.
    return new ChannelImpl(sequence, this.handler);
  }

  /**
   * Retrieves the already instantiated MASP processor or creates a new one.
   * @return The MASP processor.
   */
  static MaspThread getInstance() {
    if (instance == null) {
      // Created on first use and rebuilt after onTimeout clears it.
      instance = new MaspThread();
    }
    return instance;

  }

  /**
   * -1 means no local association has been started or it was ended; isAssociationActive looks this
   * id up.
   */
  private int associationId = -1;
  private AtomicInteger sequence = new AtomicInteger(0);
  long nextSequence() {
    // The result is masked to the low 8 bits, so after 255 the counter gives 256, which becomes 0.
    return 0xffL & sequence.incrementAndGet();
  }

  void endAssociation() {
    // The pending request is cancelled before the id is reset, because once the id is -1 it can no
    // longer be found.
    getInstance().cancelRequest(associationId, true);
    associationId = -1;
  }

  void sendRemoveDevice(int deviceId, boolean idOnly, int deviceIdSrc) {

    // Layout, 9 bytes: opcode 0x0f, a 4-byte device id at 1–4, the idOnly flag at 5, a 2-byte
    // source id at 6–7, and the sequence at 8. This matches the table entry for 0x0f.
    Packet packet = new Packet(Packet.PacketType.MASP, 9);
    packet.writeByte((byte)0x0f, 0);
    packet.writeInt(deviceId, 1, 4, true);
    packet.writeByte((idOnly)? (byte)0x01 : (byte)0x00, 5);
    packet.writeInt(deviceIdSrc, 6, 2, true);
    packet.writeByte((byte)getInstance().nextSequence(), 8);
    forwardPacket(packet);
  }

  @Override
  boolean isHandledLocally(Packet packet) {
    return packet.getLength() <= 0 || !packetSpecs.containsKey(packet.readByte(0)) ||
            packetSpecs.get(packet.readByte(0)).length != packet.getLength();
  }

  @Override
  byte[] processOutgoing(byte[] packetData) {
    // The data is copied so the caller's array stays unmasked, whereas onDataReceived masks the
    // received array in place.
    byte[] unmasked = new byte[packetData.length];
    System.arraycopy(packetData, 0, unmasked, 0, unmasked.length);
    xor(unmasked);
    return unmasked;
  }

  @Override
  void onDataReceived(byte[] payload) {
    xor(payload);
  }

  /**
   * XOR is its own inverse, so one routine serves both directions. Index i uses key byte min(i,
   * 24), so byte 30 reuses the last key byte.
   */
  private void xor(byte[] payload) {
    for (int i = 0; i < payload.length; i++) {
      payload[i] ^= xorKey[Math.min(i, xorKey.length - 1)];
    }
  }

  void fillRandom(byte[] data) {
    if (fixedRandom != null) {
      // When fixedRandom is set it must hold at least data.length bytes.
      System.arraycopy(fixedRandom, 0, data, 0, data.length);
    } else {
      random.nextBytes(data);
    }
  }

  private byte[] fixedRandom = null;


  private byte[] deriveKeyForward(byte[] rnd0, final byte[] dhmKey, final byte[] networkKey) {
    // The input is rnd0 followed by networkKey, and deviceReverse puts the IV first instead. Any
    // Crypto failure is rethrown as IllegalArgumentException.
    final byte[] toCrypt = new byte[rnd0.length + networkKey.length];

    ByteArrayUtil.copyBytes(rnd0, 0, toCrypt, 0, rnd0.length, false);
    ByteArrayUtil.copyBytes(networkKey, 0, toCrypt, rnd0.length, networkKey.length, false);

    try {
      return Crypto.hmacSha256(toCrypt, dhmKey, 4);
    } catch (Exception e) {
      throw new IllegalArgumentException("Invalid dhmKey.");
    }
  }

  private byte[] deriveKeyReverse(byte[] rnd0, final byte[] dhmKey, final byte[] networkIv) {
    final byte[] toCrypt = new byte[networkIv.length + rnd0.length];

    ByteArrayUtil.copyBytes(networkIv, 0, toCrypt, 0, networkIv.length, false);
    ByteArrayUtil.copyBytes(rnd0, 0, toCrypt, networkIv.length, rnd0.length, false);

    try {
      return Crypto.hmacSha256(toCrypt, dhmKey, 4);
    } catch (Exception e) {
      throw new IllegalArgumentException("Invalid dhmKey.");
    }
  }

  int sendKeyDistribution(final int deviceIdSrc,
                          final byte[] key, final String password, final byte[] networkIv) {
    // Layout, 18 bytes: opcode 0x10, a 2-byte source id, a 2-byte HMAC of rnd0 and the key at 3–4,
    // rnd0 at 5–8, 4 forward-derived bytes at 9–12, 4 reverse-derived bytes at 13–16, and the
    // sequence at 17.
    final Packet distribution = new Packet(Packet.PacketType.MASP, 18);
    // The bundle carries the inputs and rnd0 along with the request so that later steps of the
    // exchange can recompute the same values.
    final Bundle toSend = new Bundle();

    toSend.putInt("DeviceIdSrc", deviceIdSrc);
    toSend.putByteArray("Dhm_key", key);
    toSend.putByteArray("NetworkIv", networkIv);
    toSend.putString("networkPassPhrase", password);

    distribution.writeByte((byte)0x10, 0);
    distribution.writeInt(deviceIdSrc, 1, 2, true);

    final SecureRandom random = new SecureRandom();
    final byte[] rnd0 = new byte[4];
    random.nextBytes(rnd0);
    toSend.putByteArray("RND0", rnd0);

    byte[] encrypted = null;
    try {
      encrypted = Crypto.hmacSha256(key, rnd0, 2);
    } catch (Exception e) {
      throw new IllegalArgumentException("Invalid dhmKey.");
    }

    distribution.writeBytesFlagged(encrypted, 0, 3, 2, false);
    distribution.writeBytesFlagged(rnd0, 0, 5, 4, false);

    // The key is reversed right after derivation, and handleKeyResponse reverses it the same way
    // so that both sides feed identical bytes to deriveKeyForward.
    byte[] networkKey = Crypto.deriveKey(password, "\000MCP");
    ByteArrayUtil.reverse(networkKey);
    toSend.putByteArray("_NetworkKey", networkKey);

    encrypted = deriveKeyForward(rnd0, key, networkKey);
    distribution.writeBytesFlagged(encrypted, 0, 9, 4, false);

    encrypted = deriveKeyReverse(rnd0, key, networkIv);
    distribution.writeBytesFlagged(encrypted, 0, 13, 4, false);

    distribution.writeByte((byte)getInstance().nextSequence(), 17);
    return sendRequestWithState(distribution, 16, toSend, 108);
  }

  public int handleKeyResponse(final int deviceIdSrc, final byte[] response, final byte[] key,
                         final String password, final byte[] networkIv) {

    // Offsets in the response: bytes 0–1 are skipped, rnd0 is at 2–5, the expected forward value
    // at 6–9, and the expected reverse value at 10–13.
    ByteArrayUtil.copyRange(response, 0, 2, true);
    final byte[] rnd0 = ByteArrayUtil.copyRange(response, 2, 4, true);
    final byte[] authKey = ByteArrayUtil.copyRange(response, 6, 4, true);
    final byte[] authIv = ByteArrayUtil.copyRange(response, 10, 4, true);

    final Bundle toSend = new Bundle();
    toSend.putByteArray("Dhm_key", key);
    toSend.putByteArray("NetworkIv", networkIv);
    toSend.putByteArray("RND0", rnd0);

    // Layout, 16 bytes: opcode 0x11, a 2-byte source id, a 2-byte HMAC at 3–4, a fresh rnd1 at
    // 5–8, a 6-byte HMAC over the validation bytes plus rnd1 at 9–14, and the sequence at 15.
    final Packet keyResponse = new Packet(Packet.PacketType.MASP, 16);
    keyResponse.writeByte((byte)0x11, 0);
    keyResponse.writeInt(deviceIdSrc, 1, 2, true);

    byte[] encrypted = null;
    try {
      encrypted = Crypto.hmacSha256(rnd0, key, 2);
    } catch (Exception e) {
      throw new IllegalArgumentException("Invalid dhmKey.");
    }

    keyResponse.writeBytesFlagged(encrypted, 0, 3, 2, true);

    final SecureRandom random = new SecureRandom();
    final byte[] rnd1 = new byte[4];
    random.nextBytes(rnd1);
    toSend.putByteArray("RND1", rnd1);
    keyResponse.writeBytesFlagged(rnd1, 0, 5, 4, true);

    final byte[] validations = new byte[2];
    byte[] networkKey = Crypto.deriveKey(password, "\000MCP");
    ByteArrayUtil.reverse(networkKey);
    encrypted = deriveKeyForward(rnd0, key, networkKey);
    final byte[] iv = deriveKeyReverse(rnd0, key, networkIv);

    // Each value is recomputed from the peer's rnd0 and compared with the received one. A match
    // writes 0x5c and a mismatch writes 0xab, so the reply reports each check separately.
    validations[0] = (Arrays.equals(encrypted, authKey))? (byte)0x5c : (byte)0xab;
    validations[1] = (Arrays.equals(iv, authIv))? (byte)0x5c : (byte)0xab;

    // Validations are encrypted along with the RND1.
    final byte[] toEncrypt = new byte[validations.length + rnd1.length];
    ByteArrayUtil.copyBytes(validations, 0, toEncrypt, 0, validations.length, false);
    ByteArrayUtil.copyBytes(rnd1, 0, toEncrypt, validations.length, rnd1.length, false);
    try {
      encrypted = Crypto.hmacSha256(key, toEncrypt, 6);
    } catch (Exception e) {
      throw new IllegalArgumentException("Invalid dhmKey.");
    }
    keyResponse.writeBytesFlagged(encrypted, 0, 9, 6, true);

    keyResponse.writeByte((byte)getInstance().nextSequence(), 15);
    return sendRequestWithState(keyResponse, 20, toSend, 108);
  }

  public void sendKeyUpdate(final int deviceId, final byte[] key, final byte[] networkIv) {
    // Layout, 16 bytes: opcode 0x18, a 2-byte device id, 6 key bytes at 3–8, 6 IV bytes at 9–14,
    // and a fixed zero at 15 where other packets carry the sequence.
    final Packet packet = new Packet(Packet.PacketType.MASP, 16);
    packet.writeByte((byte)0x18, 0);
    packet.writeInt(deviceId, 1, 2, true);
    packet.writeBytesFlagged(key, 0, 3, 6, false);
    packet.writeBytesFlagged(networkIv, 0, 9, 6, false);
    packet.writeByte((byte)0x0, 15);
    forwardPacket(packet);
  }

  /**
   * Sends a MASP association request to the device, optionally registering the supplied
   * authorization code.
   */
  int requestAssociation(final int deviceId, final long code,
                         final boolean authCode, final int srcId) {
    // Layout, 15 bytes: opcode 0x02, a 4-byte device id, an auth flag at 5, the 8-byte defaultIv
    // at 6–13, and the sequence at 14.
    final Packet packet = new Packet(Packet.PacketType.MASP, 15);
    final Bundle toSend = new Bundle();
    toSend.putInt("DeviceIdSrc", srcId);
    packet.writeByte((byte)0x02, 0);
    packet.writeInt(deviceId, 1, 4, true);
    // The 4 id bytes just written are copied back out so that the request state holds the same
    // bytes that were sent.
    toSend.putByteArray("UUIDHASH31", packet.readBytes(1, 4, false));
    if (authCode) {
      // The code is registered before anything is sent, so a duplicate device id fails without
      // sending a packet. Without authCode, no entry is made.
      if (authCodes.putIfAbsent(deviceId, code) != null) {
        throw new AssociationException("Association already in progress with a device with the same authorisation code");
      }
      packet.writeByte((byte)0x01, 5);
    } else {
      packet.writeByte((byte)0x00, 5);
    }
    packet.writeBytesFlagged(defaultIv, 0, 6, 8, true);
    packet.writeByte((byte)getInstance().nextSequence(), 14);
    return sendRequestWithState(packet, 3, toSend, 0x66);
  }

  void sendCancel(byte[] uuid) {
    final Packet packet = new Packet(Packet.PacketType.MASP, 18);
    packet.writeByte((byte)0x0e, 0);
    packet.writeBytesFlagged(uuid, 0, 1, 16, true);
    packet.writeByte((byte)getInstance().nextSequence(), 17);
    forwardPacket(packet);
  }

  void clearAuthCode(int deviceId) {
    authCodes.remove(deviceId);
  }

  boolean hasAuthCode(int deviceId) {
    return authCodes.containsKey(deviceId);
  }

  Long getAuthCode(int deviceId) {
    return authCodes.get(deviceId);
  }

  private boolean isAssociationActive() {
    final int state = getThreadStateById(associationId);
    // Both an unknown id (-1) and state 9 count as inactive.
    return (state != -1 && state != 9);
  }

  void startLocalAssociation(String shortname, UUID uuid, boolean authCode, long authCodeValue) {

    // This check runs before argument validation, so an active association is reported even when
    // the arguments are invalid.
    if (isAssociationActive()) {
      throw new AssociationException("Local Association in progress.");
    }

    if (shortname == null || uuid == null) {
      throw new IllegalArgumentException("NULL parameter is not allowed.");
    }

    // The limit counts characters, not bytes; the encoded name is still cut to 9 bytes below.
    if (shortname.length() == 0 || shortname.length() > 9) {
      throw new IllegalArgumentException("Short name must be between 1 and 9 characters.");
    }

    final Bundle toSend = new Bundle();
    if (authCode) {
      toSend.putLong("AUTHCODE", authCodeValue);
    }

    // Any previous association request is cancelled before the new pair is built.
    endAssociation();
    Packet packet = new Packet(Packet.PacketType.MASP, 18);
    packet.writeByte((byte)0x01, 0);
    final byte[] uuidData = new byte[16];
    // ByteBuffer writes big-endian by default, so the most significant UUID byte lands at packet
    // offset 1.
    final ByteBuffer bb = ByteBuffer.wrap(uuidData);
    bb.putLong(uuid.getMostSignificantBits());
    bb.putLong(uuid.getLeastSignificantBits());
    packet.writeBytesFlagged(uuidData, 0, 1, 16, true);
    packet.writeByte((byte)getInstance().nextSequence(), 17);

    final Packet packet2 = new Packet(Packet.PacketType.MASP, 18);
    packet2.writeByte((byte)0x00, 0);
    // Layout of the second packet: opcode 0x00, a 4-byte id derived from the UUID, a 3-byte
    // appearance at 5–7, a 9-byte name at 8–16, and the sequence at 17.
    packet2.writeInt(UuidUtil.uuidToId(uuid), 1, 4, true);
    toSend.putByteArray("UUIDHASH31", packet2.readBytes(1, 4, true));
    packet2.writeInt(MeshConstants.CONTROLLER_APPEARANCE, 5, 3, true);
    final byte[] shortNameBytes = shortname.getBytes();
    // Shorter names are zero-padded; for example, a 4-byte name fills bytes 0–3 and leaves 4–8 as
    // zero.
    final byte[] sn = new byte[9];
    ByteArrayUtil.copyBytes(shortNameBytes, 0, sn, 0, Math.min(9, shortNameBytes.length), true);
    packet2.writeBytesFlagged(sn, 0, 8, 9, true);
    packet2.writeByte((byte)getInstance().nextSequence(), 17);

    // Both packets go out as one multi-request, and its id becomes the association that
    // isAssociationActive tracks.
    associationId = sendMultiRequest(new Packet[] {packet, packet2}, 9, toSend, 0, false);
  }

  @Override
  int getDeviceIdForReceive(Packet packet) {
    return readPayloadLength(packet);
  }

  @Override
  int getDeviceIdForSend(Packet packet) {
    return readPayloadLength(packet);
  }

  @Override
  long registerDevices(int type, Packet[] packets, boolean send) {
    // The type is returned unchanged, and no device is recorded here.
    return type;
  }

  @Override
  long registerDevice(int type, Packet packet, boolean send) {
    return type;
  }

  // The length field is 4 or 2 bytes wide depending on the opcode.
  private int readPayloadLength(Packet packet) {
    // Despite its name, this method returns the packet's device id. Opcodes 0x00 and 0x0e yield 0,
    // 0x01 yields a hash of its 16 UUID bytes, and all others read a 4- or 2-byte field at offset
    // 1 chosen by packetSpecs. That last branch relies on the opcode being in the table.
    int length;
    if (packet.readByte(0) == 0x00) {
      length = 0;
    } else {
      if (packet.readByte(0) == 0x01) {
        length = (int)Crypto.hashToLong(packet.readBytes(1, 16, false),
                true, true);
      } else if (packet.readByte(0) == 0x0e) {
        length = 0;
      } else {
        final PacketSpec ps = packetSpecs.get(packet.readByte(0));
        if (ps.usesLongLength) {
          length = packet.readInt(1, 4, false);
        } else {
          length = packet.readInt(1, 2, false);
        }
      }
    }
    return length;
  }

  @Override
  void onTimeout() {
    super.onTimeout();
    // The singleton is dropped so that the next getInstance starts fresh, with a new sequence,
    // empty auth codes and no association id.
    instance = null;
  }

  static {
    random = new SecureRandom();
  }
}
