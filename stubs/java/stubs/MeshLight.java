// Host stand-in for an unassociated Bluetooth LE mesh light, the device side of the mesh association that the
// phone's CSR-mesh stack (com/calterex/internal/mesh_le) runs: what the light advertises and what it answers over its
// GATT mesh service (0xFEF1), as the tests' Robolectric Bluetooth shadows carry it.
// Frames (PacketDispatcher): payload, an 8-byte MIC, a TTL byte. A MASP payload goes unmasked; its MIC is the last
// 8 bytes, reversed, of HMAC-SHA256 over the IV 00..01 and the payload, keyed with the MASP key (the last 16 bytes of
// SHA-256("\0MASP"), reversed). Frames with another MIC (the network's own traffic) are not for an unjoined light.
// Advert: a connectable one (the 16-bit service 0xFEF1), through which the phone connects to the light as its
// mesh bridge. GATT: a frame over 20 bytes is written as its first 20 bytes to data-in and the rest to data-out, a
// shorter one to data-out alone; the light notifies the same way its MASP device UUID announcement (opcode 1, the
// UUID's 16 bytes reversed; only while unjoined, as an associated light announces itself no more) and its answers.
// Association (MASP), answered only when addressed to the light's UUID hash (the top bit cleared of the last 4 bytes
// of SHA-256 over the reversed UUID): request 2 -> response 3 (role 1); each public key part 4 -> the light's part 5
// (prime192v1 keys as 48 bytes: Y then X, each reversed), the shared secret then being the X coordinate of the
// ECDH point, reversed; confirmation 6 -> the light's confirmation 7 (HMAC keyed with its nonce over the IV,
// association type 1, no auth code, its key parts); random 8 -> the light checks the phone's confirmation against
// the phone's key parts and this nonce and answers its own nonce 9; device id 10 -> ack 11 (the id unmasked with
// HMAC("DeviceID") of the secret); network key parts 12 -> ack 13 (the key unmasked with HMAC("NetworkKey")).
// Joined, it takes the network's MCP frames (MIC: HMAC with the network key over the IV, zeros, and the payload; bytes
// from 5 masked with AES of the key over counter, 0, source id, IV): the data stream chunks (opcode 0x73) to its id
// are put together into the blocks it keeps (blocks), as the phone's MeshLan sent them; it sends no answer to them.
package stubs;

import org.spongycastle.asn1.x9.X9ECParameters;
import org.spongycastle.math.ec.ECPoint;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class MeshLight {
    public static final UUID SERVICE = UUID.fromString("0000FEF1-0000-1000-8000-00805f9b34fb");
    public static final UUID DATA_IN = UUID.fromString("C4EDC000-9DAF-11E3-8003-00025B000B00");
    public static final UUID DATA_OUT = UUID.fromString("C4EDC000-9DAF-11E3-8004-00025B000B00");
    private static final byte[] IV = {0, 0, 0, 0, 0, 0, 0, 1};
    private static final X9ECParameters CURVE = org.spongycastle.asn1.x9.ECNamedCurveTable.getByName("prime192v1");

    private final UUID uuid;
    private final SecureRandom random = new SecureRandom();
    private final BigInteger privateKey = new BigInteger(190, random).add(BigInteger.ONE);
    private final byte[] keyParts = new byte[48];
    private final byte[] phoneParts = new byte[48];
    private final byte[] nonce = new byte[8];
    private final byte[] encKey = new byte[16];
    private byte[] secret, phoneConfirm, received;
    private int seq, deviceId = -1;
    private byte[] networkKey;
    private final byte[] stream = new byte[16 * 9];
    private int streamChunks;
    /** The data blocks that the light was sent over the mesh once joined, in order. */
    public final List<byte[]> blocks = new java.util.concurrent.CopyOnWriteArrayList<>();

    public MeshLight(UUID uuid) {
        this.uuid = uuid;
        ECPoint q = CURVE.getG().multiply(privateKey).normalize();
        System.arraycopy(reversed(fixed(q.getAffineYCoord().toBigInteger())), 0, keyParts, 0, 24);
        System.arraycopy(reversed(fixed(q.getAffineXCoord().toBigInteger())), 0, keyParts, 24, 24);
    }

    /** The connectable advert: flags and the complete list of 16-bit services, 0xFEF1. */
    public byte[] connectableAdvert() {
        return new byte[]{2, 1, 6, 3, 3, (byte) 0xF1, (byte) 0xFE};
    }

    /** The MASP device UUID announcement (opcode 1, the UUID's 16 bytes reversed) as notifications to the connected phone; none once joined. */
    public synchronized List<Map.Entry<UUID, byte[]>> announcement() {
        if (networkKey != null) return new ArrayList<>();
        byte[] payload = new byte[18];
        payload[0] = 1;
        System.arraycopy(uuidBytes(), 0, payload, 1, 16);
        payload[17] = (byte) ++seq;
        return notifications(payload);
    }

    /** The short id the association gave the light, -1 before. */
    public synchronized int deviceId() { return deviceId; }

    /** The network key the association gave the light, null before. */
    public synchronized byte[] networkKey() { return networkKey; }

    /** A write to a characteristic of the mesh service; returns the notifications the light answers with (characteristic, value). */
    public synchronized List<Map.Entry<UUID, byte[]>> write(UUID characteristic, byte[] value) {
        List<Map.Entry<UUID, byte[]>> out = new ArrayList<>();
        if (DATA_IN.equals(characteristic)) {
            received = value.clone();
            return out;
        }
        byte[] f = received == null ? value : concat(received, value);
        received = null;
        if (f.length < 10) return out;
        byte[] payload = Arrays.copyOf(f, f.length - 9);
        byte[] mic = Arrays.copyOfRange(f, payload.length, payload.length + 8);
        if (networkKey != null && payload.length > 8 && Arrays.equals(mic, hmac(concat(new byte[8], payload), networkKey, 8))) {
            streamed(decrypted(payload));
            return out;
        }
        if (!Arrays.equals(mic, mic(payload))) return out;
        byte[] answer = answer(payload);
        return answer == null ? out : notifications(answer);
    }

    private static List<Map.Entry<UUID, byte[]>> notifications(byte[] payload) {
        List<Map.Entry<UUID, byte[]>> out = new ArrayList<>();
        byte[] frame = frame(payload);
        if (frame.length > 20) out.add(new AbstractMap.SimpleEntry<>(DATA_IN, Arrays.copyOf(frame, 20)));
        out.add(new AbstractMap.SimpleEntry<>(DATA_OUT, frame.length > 20 ? Arrays.copyOfRange(frame, 20, frame.length) : frame));
        return out;
    }

    private byte[] answer(byte[] p) {
        if (p.length < 6 || ByteBuffer.wrap(p, 1, 4).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt() != hash31()) return null;
        byte[] hash = Arrays.copyOfRange(p, 1, 5);
        int part = p[5];
        switch (p[0]) {
            case 2:
                return packet(3, hash, 1, ++seq);
            case 4:
                System.arraycopy(p, 6, phoneParts, part * 8, 8);
                if (part == 5) secret = reversed(fixed(phonePoint().multiply(privateKey).normalize().getAffineXCoord().toBigInteger()));
                return packet(5, hash, part, Arrays.copyOfRange(keyParts, part * 8, part * 8 + 8), 0);
            case 6:
                phoneConfirm = Arrays.copyOfRange(p, 5, 13);
                random.nextBytes(nonce);
                return packet(7, hash, confirmation(keyParts, nonce), 0);
            case 8:
                if (!Arrays.equals(phoneConfirm, confirmation(phoneParts, Arrays.copyOfRange(p, 5, 13)))) return null;
                return packet(9, hash, nonce, 0);
            case 10: {
                byte[] id = mask(Arrays.copyOfRange(p, 5, 7), "DeviceID");
                deviceId = (id[0] & 0xFF) | (id[1] & 0xFF) << 8;
                return packet(11, hash, 0);
            }
            case 12:
                System.arraycopy(p, 6, encKey, part * 8, 8);
                if (part == 1) networkKey = mask(encKey, "NetworkKey");
                return packet(13, hash, part, 0);
            default:
                return null;
        }
    }

    /**
     * An MCP packet of the network (counter 3 bytes, source and destination ids 2 bytes each, low byte first, opcode):
     * a data stream chunk (0x73) to the light's id is kept until its block is whole (an index byte, 0x80 set while more
     * follow, then 9 bytes of the block at that index).
     */
    private void streamed(byte[] p) {
        if (((p[5] & 0xFF) | (p[6] & 0xFF) << 8) != deviceId || p[7] != 0x73 || p.length < 9) return;
        int index = p[8] & 0x0F;
        System.arraycopy(p, 9, stream, index * 9, Math.min(9, p.length - 9));
        streamChunks |= 1 << index;
        if ((p[8] & 0x80) == 0 && streamChunks == (1 << index + 1) - 1) {
            blocks.add(Arrays.copyOf(stream, (index + 1) * 9));
            streamChunks = 0;
        }
    }

    /** The packet with its bytes from 5 on unmasked: AES of the network key over the counter, 0, the source id, the IV (zeros). */
    private byte[] decrypted(byte[] p) {
        byte[] block = new byte[16];
        System.arraycopy(p, 0, block, 0, 3);
        System.arraycopy(p, 3, block, 4, 2);
        byte[] r = p.clone();
        try {
            javax.crypto.Cipher aes = javax.crypto.Cipher.getInstance("AES/ECB/NoPadding");
            aes.init(javax.crypto.Cipher.ENCRYPT_MODE, new SecretKeySpec(networkKey, "AES"));
            byte[] mask = aes.doFinal(block);
            for (int i = 5; i < r.length; i++) r[i] ^= mask[i - 5];
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return r;
    }

    private ECPoint phonePoint() {
        BigInteger y = new BigInteger(1, reversed(Arrays.copyOfRange(phoneParts, 0, 24)));
        BigInteger x = new BigInteger(1, reversed(Arrays.copyOfRange(phoneParts, 24, 48)));
        return CURVE.getCurve().createPoint(x, y);
    }

    private byte[] confirmation(byte[] parts, byte[] key) {
        byte[] in = new byte[8 + 2 + 48 + 8];
        in[0] = 1;              // the IV reversed
        in[8] = 1;              // association type 1, no auth code, auth code 0
        System.arraycopy(parts, 0, in, 10, 48);
        return hmac(in, key, 8);
    }

    private byte[] mask(byte[] data, String domain) {
        byte[] m = hmac(domain.getBytes(StandardCharsets.US_ASCII), secret, data.length);
        byte[] r = new byte[data.length];
        for (int i = 0; i < r.length; i++) r[i] = (byte) (data[i] ^ m[i]);
        return r;
    }

    private int hash31() {
        byte[] h = sha256(uuidBytes());
        return ByteBuffer.wrap(h, h.length - 4, 4).getInt() & 0x7FFFFFFF;
    }

    /** The UUID's 16 bytes, least significant first. */
    private byte[] uuidBytes() {
        return reversed(ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).array());
    }

    private static byte[] frame(byte[] payload) {
        byte[] f = Arrays.copyOf(payload, payload.length + 9);
        System.arraycopy(mic(payload), 0, f, payload.length, 8);
        f[f.length - 1] = (byte) 0xFF;
        return f;
    }

    private static byte[] mic(byte[] payload) {
        byte[] key = reversed(Arrays.copyOfRange(sha256("\0MASP".getBytes(StandardCharsets.US_ASCII)), 16, 32));
        return hmac(concat(IV, payload), key, 8);
    }

    private static byte[] packet(int opcode, Object... fields) {
        ByteBuffer b = ByteBuffer.allocate(32);
        b.put((byte) opcode);
        for (Object f : fields) {
            if (f instanceof byte[]) b.put((byte[]) f);
            else b.put((byte) (int) (Integer) f);
        }
        return Arrays.copyOf(b.array(), b.position());
    }

    private static byte[] hmac(byte[] data, byte[] key, int n) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            byte[] s = mac.doFinal(data);
            return reversed(Arrays.copyOfRange(s, s.length - n, s.length));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] fixed(BigInteger v) {
        byte[] b = v.toByteArray();
        byte[] r = new byte[24];
        int n = Math.min(b.length, 24);
        System.arraycopy(b, b.length - n, r, 24 - n, n);
        return r;
    }

    private static byte[] reversed(byte[] b) {
        byte[] r = new byte[b.length];
        for (int i = 0; i < b.length; i++) r[i] = b[b.length - 1 - i];
        return r;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
