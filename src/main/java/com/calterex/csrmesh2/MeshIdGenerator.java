package com.calterex.csrmesh2;

import com.calterex.internal.mesh_le.Crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Makes the mesh id that names the network in the cloud REST paths from the network key that is
 * in use (set by a key or by a pass phrase).
 */
final class MeshIdGenerator {

    private MeshIdGenerator() {
    }

    /**
     * The first 8 bytes of the SHA-256 digest of the current network key, as lower-case hex.
     */
    static String getMeshId() {
        byte[] key = Crypto.getKey("NETKEY");
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(key);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                sb.append(String.format("%02x", digest[i] & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-256 not available", e);
        }
    }
}
