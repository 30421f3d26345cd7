// Host stand-in for an unassociated Bluetooth LE mesh light, as the phone's CSR-mesh stack (com/calterex/internal/
// mesh_le) finds it: what the light advertises and sends over its GATT mesh service (0xFEF1), as the tests'
// Robolectric Bluetooth shadows carry it.
// Frames (PacketDispatcher): payload, an 8-byte MIC, a TTL byte. A MASP payload goes unmasked; its MIC is the last
// 8 bytes, reversed, of HMAC-SHA256 over the IV 00..01 and the payload, keyed with the MASP key (the last 16 bytes of
// SHA-256("\0MASP"), reversed).
// Advert: a connectable one (the 16-bit service 0xFEF1), through which the phone connects to the light as its
// mesh bridge. GATT: a frame over 20 bytes is written as its first 20 bytes to data-in and the rest to data-out, a
// shorter one to data-out alone; the light notifies the same way its MASP device UUID announcement (opcode 1, the
// UUID's 16 bytes reversed).
package stubs;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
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

    private final UUID uuid;
    private int seq;

    public MeshLight(UUID uuid) {
        this.uuid = uuid;
    }

    /** The connectable advert: flags and the complete list of 16-bit services, 0xFEF1. */
    public byte[] connectableAdvert() {
        return new byte[]{2, 1, 6, 3, 3, (byte) 0xF1, (byte) 0xFE};
    }

    /** The MASP device UUID announcement (opcode 1, the UUID's 16 bytes reversed) as notifications to the connected phone. */
    public synchronized List<Map.Entry<UUID, byte[]>> announcement() {
        byte[] payload = new byte[18];
        payload[0] = 1;
        System.arraycopy(uuidBytes(), 0, payload, 1, 16);
        payload[17] = (byte) ++seq;
        return notifications(payload);
    }

    private static List<Map.Entry<UUID, byte[]>> notifications(byte[] payload) {
        List<Map.Entry<UUID, byte[]>> out = new ArrayList<>();
        byte[] frame = frame(payload);
        if (frame.length > 20) out.add(new AbstractMap.SimpleEntry<>(DATA_IN, Arrays.copyOf(frame, 20)));
        out.add(new AbstractMap.SimpleEntry<>(DATA_OUT, frame.length > 20 ? Arrays.copyOfRange(frame, 20, frame.length) : frame));
        return out;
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
