/*
 * Holds the mesh's shared crypto state: a static map of keys by id, one prime192v1 elliptic-curve
 * key pair, and the ECDH agreement built on that pair. generateKeyPair must run before getPublicX,
 * getPublicY or computeSharedSecret, because those read the coordinates and the agreement it
 * fills. Keys enter through addKey, which derives them with deriveKey, or directly through
 * setNetworkKey. computeMac looks keys up by id, and both computeMac and maskData go through
 * hmacSha256. Derived keys, coordinates, MACs and secrets are reversed from the byte order the
 * Java libraries produce.
 */
package com.calterex.internal.mesh_le;

import android.util.Log;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.util.HashMap;

import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.jce.ECNamedCurveTable;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.jce.spec.ECNamedCurveParameterSpec;
import org.spongycastle.jce.spec.ECPublicKeySpec;
import org.spongycastle.math.ec.ECPoint;

public final class Crypto
{
  /**
   * The ids "NETKEY" and "MASPKEY" also select the IV in computeMac; getKey hands out the stored
   * arrays themselves, not copies.
   */
  private static HashMap<String, byte[]> keys = new HashMap<>();
  
  static
  {
    // Position 1 places this provider ahead of the platform ones; generateKeyPair and
    // computeSharedSecret request it by the name "SC".
    Security.insertProviderAt(new BouncyCastleProvider(), 1);
    // Sized for 24-byte prime192v1 coordinates; the field declarations below have no initializers,
    // so these arrays survive class initialization.
    publicX = new byte[24];
    publicY = new byte[24];
  }
  
  private static KeyPair keyPair;
  private static byte[] publicX;
  private static KeyAgreement keyAgreement;
  private static byte[] publicY;
  
  /**
   * Hashes data with SHA-256 and reads its tail: with trim, the last 4 bytes after clearing the
   * top bit of the first of them, otherwise the last 8 bytes. It returns 0 if SHA-256 is
   * unavailable.
   */
  static long hashToLong(byte[] data, boolean bigEndian, boolean trim)
  {
    byte[] hash = null;
    
    MessageDigest sha256;
    
    try
    {
      sha256 = MessageDigest.getInstance("SHA-256");
    } catch (NoSuchAlgorithmException e) {
      return 0L;
    }
    sha256.reset();
    hash = sha256.digest(data);
    
    long hashVal = 0L;
    if (trim)
    {
      hash[(hash.length - 4)] = ((byte)(hash[(hash.length - 4)] & 0x7F));
      
      ByteArrayUtil.readInt(hash, hash.length - 4, 4, bigEndian);
      
      hashVal = ByteArrayUtil.readInt(hash, hash.length - 4, 4, bigEndian) & ~0;
    }
    else
    {
      hashVal = ByteArrayUtil.readLong(hash, hash.length - 8, 8, bigEndian);
    }
    
    return hashVal;
  }
  
  /**
   * Each call replaces the previous key pair and re-initializes the shared agreement, so later
   * secrets use the new private key.
   */
  static void generateKeyPair()
  {
    ECGenParameterSpec prime = new ECGenParameterSpec("prime192v1");
    String providerHint = "No such provider: Spongy Castle";
    
    KeyPairGenerator keypairGen = null;
    try
    {
      keypairGen = KeyPairGenerator.getInstance("ECDH", "SC");
    }
    catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    catch (NoSuchProviderException e) {
      e.printStackTrace();
    }
    try
    {
      keypairGen.initialize(prime, new SecureRandom());
    }
    catch (InvalidAlgorithmParameterException e) {
      e.printStackTrace();
    }
    
    keyPair = keypairGen.generateKeyPair();
    try
    {
      keyAgreement = KeyAgreement.getInstance("ECDH", "SC");
    }
    catch (NoSuchAlgorithmException e)
    {
      providerHint = "No such algorithm: ECDH";
      Log.e("MeshSecurity", providerHint);
    }
    catch (NoSuchProviderException e)
    {
      Log.e("MeshSecurity", providerHint);
    }
    
    try
    {
      keyAgreement.init(keyPair.getPrivate());
    }
    catch (InvalidKeyException e) {
      e.printStackTrace();
    }
    
    // The X.509 encoding ends with the uncompressed point, so for a 192-bit curve the last 48
    // bytes are X followed by Y, 24 big-endian bytes each.
    byte[] publicKey = keyPair.getPublic().getEncoded();
    int x = publicKey.length - 48;
    int y = publicKey.length - 24;
    System.arraycopy(publicKey, x, publicX, 0, publicX.length);
    System.arraycopy(publicKey, y, publicY, 0, publicY.length);
  }
  
  /**
   * Stores the derived key under key_id with its bytes reversed, replacing any earlier key with
   * that id.
   */
  static void addKey(String key_id, String deviceUUID, String salt)
  {
    byte[] newKey = deriveKey(deviceUUID, salt);
    
    if (keys.containsKey(key_id))
    {
      keys.remove(key_id);
    }
    
    ByteArrayUtil.reverse(newKey);
    keys.put(key_id, newKey);
  }
  
  /**
   * Stored exactly as given, without the reversal that addKey applies.
   */
  static void setNetworkKey(byte[] key) {
    keys.put("NETKEY", key);
  }
  
  public static byte[] getKey(String key_id)
  {
    // An unknown id throws here, whereas computeMac returns null for the same case.
    if (!keys.containsKey(key_id)) throw new IndexOutOfBoundsException("Key with id " + key_id + "not found.");
    return keys.get(key_id);
  }
  
  /**
   * Keeps the last 16 of the 32 SHA-256 bytes of the concatenated strings, so the same UUID and
   * salt always give the same key.
   */
  static byte[] deriveKey(String deviceUUID, String salt)
  {
    byte[] hash = sha256(deviceUUID + salt);
    byte[] key = new byte[16];
    System.arraycopy(hash, hash.length - 16, key, 0, 16);
    return key;
  }
  
  // MAC over an 8-byte IV prefix followed by the payload, using the stored key with the given id.
  static byte[] computeMac(String key_id, byte[] payload)
  {
    if (!keys.containsKey(key_id)) return null;
    // Layout is 8 IV bytes followed by the payload, so a 5-byte payload gives a 13-byte MAC input.
    byte[] out = new byte[payload.length + 8];
    System.arraycopy(payload, 0, out, 8, payload.length);
    byte[] pktIV;
    // Only these two ids supply an IV; for any other id the first 8 bytes stay zero from array
    // creation.
    if (key_id.compareTo("MASPKEY") == 0)
    {
      pktIV = MaspThread.defaultIv;
      System.arraycopy(pktIV, 0, out, 0, 8);
    }
    else if (key_id.compareTo("NETKEY") == 0)
    {
      pktIV = McpLayer.getInstance().getNetworkIv();
      System.arraycopy(pktIV, 0, out, 0, 8);
    }
    
    byte[] key = keys.get(key_id);
    
    byte[] encrypted = null;
    try {
      // The HMAC is truncated to its last 8 bytes in reversed order; an invalid key gives null.
      encrypted = hmacSha256(out, key, 8);
    }
    catch (InvalidKeyException e)
    {
      return null;
    }
    
    return encrypted;
  }
  

  // Builds a compressed EC point: 0x02/0x03 prefix from the parity byte, followed by the coordinate.
  private static byte[] compressPoint(byte[] data, byte[] key)
  {
    byte[] full = new byte[data.length + 1];
    
    // Only the low bit of key's last byte counts: a last byte of 0x35 gives 1 + 2 = 3, and an even
    // byte gives 2.
    full[0] = ((byte)(key[(key.length - 1)] & 0x1));
    
    full[0] += 2;
    
    System.arraycopy(data, 0, full, 1, data.length);
    
    return full;
  }
  
  /**
   * Returns the last trunc bytes of the 32-byte HMAC, reversed: for trunc 8 that is bytes 24 to
   * 31, with byte 31 first. A trunc above 32 makes the copy throw, and a missing algorithm returns
   * null instead of throwing.
   */
  public static byte[] hmacSha256(byte[] data, byte[] key, int trunc)
    throws InvalidKeyException
  {
    byte[] out = new byte[trunc];
    Mac sha256 = null;
    try {
      sha256 = Mac.getInstance("HmacSHA256");
    }
    catch (NoSuchAlgorithmException e)
    {
      String providerHint = "No such algorithm: HMAC SHA256";
      Log.e("MeshSecurity", providerHint);
      return null;
    }
    
    sha256.init(new SecretKeySpec(key, "HmacSHA256"));
    byte[] sig = sha256.doFinal(data);
    
    System.arraycopy(sig, sig.length - out.length, out, 0, out.length);
    ByteArrayUtil.reverse(out);
    return out;
  }
  

  /**
   * XORs data with an HMAC of the domain string's default-charset bytes, cut to data's length, so
   * applying it twice with the same key and domain restores the input. Data longer than 32 bytes
   * exceeds the HMAC length, so hmacSha256 throws.
   */
  static byte[] maskData(byte[] data, byte[] key, String domain)
    throws InvalidKeyException
  {
    byte[] out = new byte[data.length];
    byte[] mask = hmacSha256(domain.getBytes(), key, data.length);
    for (int i = 0; i < out.length; i++) {
      out[i] = ((byte)(data[i] ^ mask[i]));
    }
    return out;
  }
  

  /**
   * Returns a reversed copy, least significant byte first, so callers cannot change the stored
   * coordinate.
   */
  static byte[] getPublicX()
  {
    byte[] out = new byte[publicX.length];
    System.arraycopy(publicX, 0, out, 0, out.length);
    ByteArrayUtil.reverse(out);
    return out;
  }
  

  /**
   * getBytes uses the platform default charset, so non-ASCII input hashes differently across
   * platforms; a missing algorithm returns null.
   */
  public static byte[] sha256(String str)
  {
    MessageDigest sha256;
    try
    {
      sha256 = MessageDigest.getInstance("SHA-256");
    } catch (NoSuchAlgorithmException e) {
      String providerHint = "No such algorithm: SHA 256";
      Log.e("MeshSecurity", providerHint);
      return null;
    }
    sha256.reset();
    return sha256.digest(str.getBytes());
  }
  

  /**
   * Expects at least 48 bytes, peer X then peer Y, each least significant byte first, and reverses
   * both to big-endian before decoding. It uses the agreement that generateKeyPair sets up, and
   * any decode, key or agreement failure returns null.
   */
  static byte[] computeSharedSecret(byte[] peerPublicKey)
  {
    byte[] peerX = new byte[24];
    byte[] peerY = new byte[24];
    System.arraycopy(peerPublicKey, 0, peerX, 0, peerX.length);
    System.arraycopy(peerPublicKey, 24, peerY, 0, peerY.length);
    ByteArrayUtil.reverse(peerY);
    ByteArrayUtil.reverse(peerX);
    ECNamedCurveParameterSpec prime = ECNamedCurveTable.getParameterSpec("prime192v1");
    
    ECPoint point = null;
    try
    {
      // decodePoint throws a RuntimeException for bytes that do not form a valid point, and that
      // becomes a null result.
      point = prime.getCurve().decodePoint(compressPoint(peerY, peerX));
    }
    catch (RuntimeException e)
    {
      return null;
    }
    ECPublicKeySpec pubSpec = new ECPublicKeySpec(point, prime);
    
    KeyFactory kf = null;
    try
    {
      kf = KeyFactory.getInstance("ECDH", "SC");
    }
    catch (NoSuchAlgorithmException|NoSuchProviderException e) {
      return null;
    }
    PublicKey pk = null;
    try
    {
      pk = kf.generatePublic(pubSpec);
    }
    catch (InvalidKeySpecException e)
    {
      return null;
    }
    try
    {
      keyAgreement.doPhase(pk, true);
    }
    catch (InvalidKeyException|IllegalStateException e)
    {
      return null;
    }
    // generateSecret resets the agreement to its initialized state, so the same private key serves
    // the next peer.
    byte[] secret = keyAgreement.generateSecret();
    ByteArrayUtil.reverse(secret);
    return secret;
  }
  
  /**
   * Reversed copy of Y, following the same rule as getPublicX.
   */
  static byte[] getPublicY()
  {
    byte[] out = new byte[publicY.length];
    System.arraycopy(publicY, 0, out, 0, out.length);
    ByteArrayUtil.reverse(out);
    return out;
  }
}
