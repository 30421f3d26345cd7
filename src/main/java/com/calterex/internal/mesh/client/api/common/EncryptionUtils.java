/*
 * Byte helpers for secured messages: hex-to-byte parsing, HMAC-SHA256 through the JCA Mac API, and
 * AES-128 CCM encryption or decryption through Spongy Castle. The CCM code builds a 12-byte nonce
 * from a counter and a 9-byte IV. The two crypto methods catch every exception and return null
 * instead.
 */
package com.calterex.internal.mesh.client.api.common;

import android.util.Log;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.crypto.engines.AESEngine;
import org.spongycastle.crypto.modes.CCMBlockCipher;
import org.spongycastle.crypto.params.AEADParameters;
import org.spongycastle.crypto.params.KeyParameter;

public final class EncryptionUtils {
    private static final String TAG = "EncryptionUtils";
    private static class Constants {
        private static final int IV_LEN = 9;
    }


    public static int getIvLen() {
        return Constants.IV_LEN;
    }
    
    // Convert a string of hex digits to a byte array
    public static byte[] hexStringToByteArray(String s)
    {
        // Each character pair becomes one byte, high digit first, so an even length is needed;
        // "1F" gives (1 << 4) + 15 = 31.
        int length = s.length();
        byte[] data = new byte[length / 2];
        for (int i = 0; i < length; i += 2)
        {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    // Generic HMAC-SHA256
    public static byte[] hmacSHA256(byte[] key, byte[] message)
    {
        // Yields the 32-byte MAC, or null after printing the exception if the key is rejected or
        // the algorithm is missing.
        byte[] result;
        try
        {
            Mac hasher = Mac.getInstance("HmacSHA256");
            hasher.init(new SecretKeySpec(key, "HmacSHA256"));
            result = hasher.doFinal(message);
        }
        catch(java.lang.Exception e)
        {
            System.out.println(e.toString());
            result = null;
        }
        
        return result;
    }

    // AES128-CCM encryption (forwardDir true) or decryption (forwardDir false) with a 4-byte MIC
    public static byte[] encryptData(boolean forwardDir, byte[] inBuf, byte[] AES128Key, int ctr, byte[] nonceBytes)
    {
        byte[] result = null;
        
        try
        {
            // Bad input returns null without throwing: the input must be non-empty, the key 16
            // bytes, the IV exactly IV_LEN bytes and ctr positive.
            if ( inBuf == null || inBuf.length == 0 || AES128Key == null ||
                    AES128Key.length != 16 || nonceBytes == null || nonceBytes.length != Constants.IV_LEN || ctr <= 0)
            {
                Log.d(TAG, "Invalid parameters for encryption, unable to encrypt");
                result = null;
            }
            else
            {
                // Nonce: lower 3 bytes of the counter followed by the 9 IV bytes
                byte[] nonce = new byte[12];
                // The counter goes in least significant byte first and only its low 24 bits are
                // used; ctr = 0x010203 gives nonce bytes 03 02 01.
                nonce[0] = (byte) (ctr & 0x000000FF);
                nonce[1] = (byte) ((ctr & 0x0000FF00) >> 8);
                nonce[2] = (byte) ((ctr & 0x00FF0000) >> 16);
                System.arraycopy(nonceBytes, 0, nonce, 3, Constants.IV_LEN);
                
                
                if (forwardDir)
                {
                    // encrypting appends a 4-byte MIC
                    result = new byte[inBuf.length+4];
                }
                else
                {
                    // decrypting expects the 4-byte MIC at the end of the input
                    result = new byte[inBuf.length-4];
                }
                CCMBlockCipher ccm = new CCMBlockCipher(new AESEngine());
                KeyParameter kp = new KeyParameter(AES128Key);
                // 32 is the MIC size in bits, giving the 4 bytes sized above; no associated data
                // is passed.
                AEADParameters aeadP = new AEADParameters(kp, 32, nonce, null);
                ccm.init(forwardDir, aeadP);
                int outputLen = ccm.processBytes(inBuf, 0, inBuf.length, result, 0);
                // A MIC mismatch on decryption throws here, and the method returns null.
                ccm.doFinal(result, outputLen);
            }

        }
        catch(java.lang.Exception e)
        {
            Log.d(TAG, "Exception in encryption: " + e.toString());
            result = null;
        }
         
        return result;
    }

}
