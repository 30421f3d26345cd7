/*
 * Encrypts or decrypts an MCP packet by building a header block from its first five bytes and the
 * network IV, encrypting that block with AES, and XORing the result over every byte from offset 5.
 * The first five bytes are copied unchanged, so running the same call twice with the same key and
 * IV gives back the input, and encode and decode produce the same output.
 */
package com.calterex.internal.mesh_le;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class McpCipher
{
    static byte[] encode(byte[] data, byte[] key)throws MeshException
    {
        return process(data, key, true);
    }

    static byte[] decode(byte[] data, byte[] key) throws MeshException
    {
        return process(data, key, false);
    }
    
    private static byte[] process(byte[] data, byte[] key, boolean encode) throws MeshException
    {
        // At least eight bytes are needed, and the header block reads data bytes 0 to 4.
        if (data.length < 8)
            throw new MeshException("MCP header invalid.");

        byte[] deviceUuidBytes = McpLayer.getInstance().getNetworkIv();
        // Block layout: data bytes 0 to 2, a zero at 3, data bytes 3 and 4 at positions 4 and 5,
        // the IV from 6, then two zero bytes; an 8-byte IV gives 16 bytes, one AES block.
        byte[] encryptionBlock = new byte[deviceUuidBytes.length + 6 + 2];
        // Prep the header blob.
        System.arraycopy(data, 0, encryptionBlock, 0, 3);
        System.arraycopy(data, 3, encryptionBlock, 4, 2);
        System.arraycopy(deviceUuidBytes, 0, encryptionBlock, 6, deviceUuidBytes.length);

        byte[] encryptedArray = new byte[data.length - 5];
        System.arraycopy(data, 5, encryptedArray, 0, encryptedArray.length);
        byte[] packetToEncrypt = new byte[data.length];
        System.arraycopy(data, 0, packetToEncrypt, 0, packetToEncrypt.length);
        // The keystream is the AES encryption of the header block, not of the payload, and the XOR
        // loop takes one keystream byte per payload byte, so the bytes after offset 5 can be no
        // longer than the block.
        byte[] encryptedPacket = aesEcbEncrypt(encryptedArray, key, encryptionBlock);
        
        if(encryptedPacket == null)
            throw new MeshException("AES ECB encryption step failed.");
        
        // Apply the XOR, thereby encoding/decoding the packet.
        for (int i = 0; i < encryptedArray.length; i++ )
            encryptedArray[i] ^= encryptedPacket[i];

        // Insert the data into the packet.
        System.arraycopy(encryptedArray, 0, packetToEncrypt, 5, packetToEncrypt.length - 5);
        return packetToEncrypt;
    }

    private static byte[] aesEcbEncrypt(byte[] dataToEncrypt, byte[] key, byte[] encryptionBlock)
    {
        try
        {
            // NoPadding requires the block length to be a multiple of 16, and the key must be a
            // valid AES length; if either fails, this returns null, which process reports as a
            // MeshException.
            Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
            SecretKeySpec key2 = new SecretKeySpec(key, "AES");
            aes.init(Cipher.ENCRYPT_MODE, key2);
            return aes.doFinal(encryptionBlock);
        }
        catch(Exception ex)
        {
            return null;
        }
    }
}
