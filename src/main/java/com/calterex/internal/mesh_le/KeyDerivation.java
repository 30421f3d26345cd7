/*
 * Builds mesh packets through the McpLayer singleton, fills fixed byte offsets and forwards them
 * with forwardPacket. One path also hashes the filled bytes with SHA-256 and returns two 8-byte
 * slices of the digest as the single entry of a new map. The other path only sends an epoch value.
 */
package com.calterex.internal.mesh_le;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility class for key derivation through the SHA-256 algorithm.
 */

public final class KeyDerivation {

    /**
     * Derives two 8-byte values from the SHA-256 hash of the packed parameters.
     * The map's key is bytes 24..31 of the hash with the top bit cleared, its value bytes 16..23.
     */
    public static Map<byte[], byte[]> deriveKeyMap(int networkHash, int cbcIvOffset, int randomRange, int networkId,
                                                   int originAddress, int prng, int accessCode1, int accessCode2) {

        Packet packet = McpLayer.getInstance().createPacket(18, (byte) 0x1A, McpLayer.getInstance().getSourceId(), networkHash);

        // The parameters fill offsets 8 to 17 of the 18-byte packet with no gaps, so the slice
        // hashed below is exactly these ten bytes.
        packet.writeInt(cbcIvOffset, 8, 2, true);
        packet.writeInt(randomRange, 10, 1, true);
        packet.writeInt(networkId, 11, 1, true);
        packet.writeInt(originAddress, 12, 1, true);
        packet.writeInt(prng, 13, 1, true);
        packet.writeInt(accessCode1, 14, 2, true);
        packet.writeInt(accessCode2, 16, 2, true);

        byte[] derivationData = Arrays.copyOfRange(packet.copyPayload(), 8, packet.getLength());
        byte[] key = sha256(derivationData);
        // A SHA-256 digest is 32 bytes, so this 8-byte slice ends at the digest's last byte.
        byte[] iv = Arrays.copyOfRange(key, 24, key.length);
        iv[0] &= 0x7F;
        key = Arrays.copyOfRange(key, 16, 24);

        Map<byte[], byte[]> keyMap = new HashMap<>();
        keyMap.put(iv, key);

        // Forwarding happens after hashing, and copyPayload already took its own array, so the
        // digest reflects the bytes exactly as written above.
        McpLayer.getInstance().forwardPacket(packet);
        return keyMap;
    }

    /**
     * Sends a timestamp to a device.
     */
    public static void sendTimestamp(int deviceId, long epochId) {
        // The packet is 17 bytes: the 0x30 byte at offset 8 and the eight bytes of epochId at
        // offsets 9..16 fill it exactly.
        Packet packet = McpLayer.getInstance().createPacket(17, (byte) 0xEF, McpLayer.getInstance().getSourceId(), deviceId);

        packet.writeByte((byte) 0x30, 8);
        packet.writeLong(epochId, 9, 8, true);

        McpLayer.getInstance().forwardPacket(packet);
    }

    /**
     * Logs and returns null when the platform has no SHA-256 provider; otherwise returns the
     * 32-byte digest of input.
     */
    private static byte[] sha256(byte[] input) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            Log.e("LargeObjectTransferMApi", "No such algorithm: SHA 256");
            return null;
        }
        md.reset();
        return md.digest(input);
    }
}
