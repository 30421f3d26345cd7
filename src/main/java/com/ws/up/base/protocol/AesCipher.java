/*
 * Wraps one javax.crypto AES cipher in CBC mode without padding, set up once for either encryption
 * or decryption with a given key and IV. Setup and processing errors are printed and reported as
 * null instead of being thrown.
 */
package com.ws.up.base.protocol;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    private static final String TAG = "c";
    private Cipher cipher = null;

    private AesCipher(Cipher cipher) {
        this.cipher = cipher;
    }

    /**
     * Returns null when the provider rejects the key, the IV or the transformation. AES keys must
     * be 16, 24 or 32 bytes and the IV 16 bytes.
     */
    public static final AesCipher create(boolean encryptMode, byte[] key, byte[] iv) {
        AesCipher c = null;

        Cipher result;
        try {
            result = Cipher.getInstance("AES/CBC/NoPadding");
            result.init(encryptMode ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                    new SecretKeySpec(key, "AES")
                    , new IvParameterSpec(iv));
            c = new AesCipher(result);
        } catch (InvalidAlgorithmParameterException | InvalidKeyException | NoSuchAlgorithmException
                | NoSuchPaddingException e) {
            e.printStackTrace();
        }

        return c;
    }

    /**
     * With NoPadding, the length must be a multiple of 16, or the result is null. Each doFinal
     * resets the cipher to its initial IV, so repeated calls restart the CBC chain.
     */
    public final byte[] doFinal(byte[] input, int startPos, int length) {
        byte[] result = null;
        try {
            if (input != null) {
                result = cipher.doFinal(input, startPos, length);
            }
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            e.printStackTrace();
        }
        return result;
    }
}
