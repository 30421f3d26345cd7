/*
 * Tests encryptData, which seals (true) and opens (false) with one key, sequence number and IV: a
 * round trip, a MIC failure on a changed sequence number or ciphertext, and null for out-of-range
 * inputs.
 */
package com.calterex.internal.mesh.client.api.common;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.*;

/** AES-CCM of the cloud client's secure messages: the sequence number is part of the nonce. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EncryptionUtilsTest {

    private static final byte[] KEY = EncryptionUtils.hexStringToByteArray("000102030405060708090a0b0c0d0e0f");
    private static final byte[] IV = EncryptionUtils.hexStringToByteArray("a0a1a2a3a4a5a6a7a8");
    private static final byte[] BODY = "{\"method\":\"GET\",\"url\":\"/x\"}".getBytes(StandardCharsets.UTF_8);

    @Test
    public void encryptedBodyCarriesMicAndDecryptsWithSameSequenceNumber() {
        byte[] sealed = EncryptionUtils.encryptData(true, BODY, KEY, 7, IV);
        // Sealing appends a 4-byte MIC, so the output is the body length plus 4.
        assertEquals(BODY.length + 4, sealed.length);
        assertArrayEquals(BODY, EncryptionUtils.encryptData(false, sealed, KEY, 7, IV));
    }

    @Test
    public void wrongSequenceNumberOrAlteredBodyFailsTheMic() {
        byte[] sealed = EncryptionUtils.encryptData(true, BODY, KEY, 7, IV);
        // Opening with sequence 8 instead of 7 changes the nonce, so the MIC check fails and null
        // comes back; flipping the low bit of the first byte fails it as well.
        assertNull(EncryptionUtils.encryptData(false, sealed, KEY, 8, IV));
        byte[] altered = Arrays.copyOf(sealed, sealed.length);
        altered[0] ^= 1;
        assertNull(EncryptionUtils.encryptData(false, altered, KEY, 7, IV));
    }

    @Test
    public void invalidParametersGiveNull() {
        // Sequence 0, an 8-byte key where the hex gives 16, and an 8-byte IV where the hex gives 9
        // each give null.
        assertNull(EncryptionUtils.encryptData(true, BODY, KEY, 0, IV));
        assertNull(EncryptionUtils.encryptData(true, BODY, Arrays.copyOf(KEY, 8), 1, IV));
        assertNull(EncryptionUtils.encryptData(true, BODY, KEY, 1, Arrays.copyOf(IV, 8)));
    }
}
