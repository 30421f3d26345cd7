/*
 * Checks Codec's in-place encoding and verification on small byte arrays. A 32-byte key with id
 * GLK1 and type 0 round-trips a range, and an 8-byte key with id UAK1 and type 17 undoes itself.
 * The default codec accepts bytes without changing them. An unknown id, a bad range, or a length
 * that is not whole blocks is refused.
 */
package com.ws.up.base.protocol;

import static org.junit.Assert.*;

import com.ws.up.frame.UniId;
import com.ws.up.frame.network.NetworkModels;

import org.junit.Test;

import java.util.Arrays;

public class CodecTest {

    /**
     * Builds a key entry under the fixed id UniId(1, 2) with a deterministic key, so every call
     * with the same length gives the same key bytes.
     */
    private static NetworkModels.KeyEntry key(String id, int type, int length) {
        NetworkModels.KeyEntry k = new NetworkModels.KeyEntry(new UniId(1L, 2L));
        k.keyId = id;
        k.keyType = type;
        k.key = new byte[length];
        for (int i = 0; i < length; i++) k.key[i] = (byte) (i * 7 + 3);
        return k;
    }

    /**
     * sample(n) holds 0 to n-1; for example, sample(4) is 0, 1, 2, 3. A fresh call therefore
     * serves as the expected plain text.
     */
    private static byte[] sample(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) i;
        return b;
    }

    @Test
    public void aesRangeEncryptsAndDecryptsInPlace() {
        Codec codec = new Codec(key("GLK1", 0, 32));
        byte[] buf = sample(40);
        assertTrue(codec.encodeInPlace(buf, 4, 32));
        assertFalse(Arrays.equals(sample(40), buf));
        assertEquals(0, buf[0]); // bytes outside the range stay
        // Decoding with a new Codec built from an equal key shows that no state from the encoding
        // codec is needed.
        assertTrue(new Codec(key("GLK1", 0, 32)).verifyAndTransform(buf, 4, 32));
        assertArrayEquals(sample(40), buf);
    }

    @Test
    public void xorKeyIsItsOwnInverse() {
        Codec codec = new Codec(key("UAK1", 17, 8));
        byte[] buf = sample(20);
        assertTrue(codec.encodeInPlace(buf, 0, 20));
        assertTrue(codec.verifyAndTransform(buf, 0, 20));
        assertArrayEquals(sample(20), buf);
    }

    @Test
    public void crcKeyVerifiesAndLeavesTheBytes() {
        byte[] buf = sample(20);
        assertTrue(Codec.getDefault().verifyAndTransform(buf, 0, 20));
        assertArrayEquals(sample(20), buf);
    }

    @Test
    public void unknownKeysAndBadRangesAreRefused() {
        assertFalse(new Codec(key("XXX1", 17, 8)).encodeInPlace(sample(8), 0, 8));
        assertFalse(new Codec(key("GLK1", 0, 32)).encodeInPlace(sample(8), 4, 8));
        assertNull(new Codec(key("GLK1", 0, 32)).cipherTransform(true, sample(20), 0, 20)); // not whole blocks
    }
}
