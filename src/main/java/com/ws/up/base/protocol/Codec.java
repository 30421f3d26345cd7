/*
 * Applies the key held in a KeyEntry to byte ranges, chosen by keyType. Type 17 XORs with the key
 * repeated, types 0 and 4 run AES through ciphers built on first use and cached per direction, and
 * type 16 gives a CRC32 on the copying path while leaving bytes untouched in place. Only the key
 * ids listed in the switches are handled, and any other id yields null or false. A shared default
 * instance uses a CRC key, and a static CRC-8 helper computes one-byte checksums.
 */
package com.ws.up.base.protocol;

import com.ws.up.frame.network.NetworkModels.KeyEntry;
import com.dalvetec.utils.Crc8;
import com.dalvetec.utils.Util;

import java.util.zip.CRC32;

public class Codec {
	private static final String TAG = "b";

	private static Codec instance = null;

	private AesCipher decryptCipher = null;
	private AesCipher encryptCipher = null;

	private KeyEntry keyStore;

	@Deprecated
	public Codec() {

	}

	public Codec(KeyEntry entry) {
		if (entry == null) {
			throw new IllegalArgumentException("Please make sure that keyStore not null when construct Codec.");
		}
		keyStore = entry;
	}

	/**
	 * Created on the first call from KeyEntry.createCrcKey().
	 */
	public static final Codec getDefault() {
		if (instance == null) {
			synchronized (Codec.class) {
				instance = new Codec(KeyEntry.createCrcKey());
			}
		}

		return instance;
	}

	/**
	 * Create an encrypt or decrypt cipher instance.
	 */
	public static final AesCipher createCipher(boolean encryptMode, byte[] key, byte[] iv) {
		return AesCipher.create(encryptMode, key, iv);
	}

	/**
	 * Returns a new array and leaves body unchanged, or returns null for a bad range, an unknown
	 * id or an unhandled type. For XOR, a 4-byte key over 6 bytes uses key bytes 0, 1, 2, 3, 0, 1.
	 * For type 16 the result is the 4-byte CRC32 rather than the data.
	 */
	private byte[] transform(boolean forward, byte[] body, int start, int length) {
		if ((body == null) || (length <= 0) || (start < 0) || ((body.length < start + length)) || keyStore.key == null) {
			return null;
		}
		byte[] result = null;
		switch (keyStore.keyId) {
			case "GLK1":
			case "DAK1":
			case "UAK1":
			case "LLK1":
			case "CRC1":
				switch (keyStore.keyType) {
					case 17:
						int kl = keyStore.key.length;
						result = new byte[length];
						for (int i = 0; i < length; ++i) {
							result[i] = (byte) (body[start + i] ^ keyStore.key[i % kl]);
						}
						break;
					case 0:
					case 4:
						result = cipherTransform(forward, body, start, length);
						break;
					case 16:
						CRC32 crc32 = new CRC32();
						crc32.update(body, start, length);
						return Util.intToBytes((int) crc32.getValue());
				}
				break;
		}

		return result;
	}

	/**
	 * AES output has the same length because there is no padding, so it is copied back over the
	 * same range.
	 */
	private boolean transformInPlace(boolean encrypt, byte[] buf, int start, int length) {
		if ((buf == null) || (length <= 0) || (start < 0) || ((buf.length < start + length))
				|| keyStore.key == null) {
			return false;
		}
		switch (keyStore.keyId) {
			case "GLK1":
			case "UAK1":
			case "DAK1":
			case "LLK1":
			case "CRC1":
				switch (keyStore.keyType) {
					case 17:
						int kl = keyStore.key.length;
						for (int i = 0; i < length; i++) {
							buf[start + i] ^= (byte) (keyStore.key[i % kl]);
						}
						break;
					case 0:
					case 4:
						byte[] tmp = cipherTransform(encrypt, buf, start, length);
						if (tmp == null) {
							return false;
						}
						System.arraycopy(tmp, 0, buf, start, length);
						break;
					case 16: // a CRC key carries no cipher: the bytes stay
						break;
					default:
						return false;
				}
				break;
			default:
				return false;
		}

		return true;
	}

	/**
	 * The result is the calculator's CRC truncated to one byte.
	 */
	public static final byte checksum(byte[] content, int startAt, int length) {
		Crc8.Crc8Calculator crc8 = new Crc8.Crc8Calculator(77);
		crc8.update(content, startAt, length);
		return (byte) crc8.getCrc();
	}

	/**
	 * Key and IV slices are taken from consecutive parts of the stored key according to keyType,
	 * and other types give null. A cipher is cached per direction only after it is created, so a
	 * failed creation is retried on the next call.
	 */
	public final AesCipher cipherFor(boolean isEncrypt) {
		AesCipher result = isEncrypt ? encryptCipher : decryptCipher;

		if (result == null) {
			byte[] key, iv;
			switch (keyStore.keyType) {
				case 0:
					key = keyStore.getKeyBytes16();
					iv = keyStore.getKeyBytes16To32();
					result = createCipher(isEncrypt, key, iv);
					break;
				case 2:
					key = keyStore.getKeyBytes24();
					iv = keyStore.getKeyBytes24To48();
					result = createCipher(isEncrypt, key, iv);
					break;
				case 4:
					key = keyStore.getKeyBytes32();
					iv = keyStore.getKeyBytes32To64();
					result = createCipher(isEncrypt, key, iv);
					break;
				default:
					break;
			}

			if (result != null) {
				if (isEncrypt) {
					encryptCipher = result;
				} else {
					decryptCipher = result;
				}
			}
		}

		return result;
	}

	public byte[] cipherTransform(boolean isForward, byte[] content, int start, int length) {
		if (content == null) {
			return null;
		}
		// The length must be a multiple of half the stored key length. For example, a 32-byte
		// stored key requires multiples of 16, which is one AES block.
		if (((length % (keyStore.key.length / 2)) != 0)) {
			return null;
		}

		AesCipher cipher = cipherFor(isForward);

		byte[] result = cipher.doFinal(content, start, length);

		return result;
	}

	public byte[] encode(byte[] body, int start, int length) {
		return transform(true, body, start, length);
	}

	public boolean encodeInPlace(byte[] body, int start, int length) {
		return transformInPlace(true, body, start, length);
	}

	/**
	 * Decrypts the given range in place.
	 */
	public boolean verifyAndTransform(byte[] body, int start, int length) {
		if ((body == null) || (length <= 0) || (start < 0) || ((body.length < start + length)) || keyStore.key == null) {
			return false;
		}
		switch (keyStore.keyType) {
			case 0:
			case 4:
			case 16:
			case 17:
				break;
			default:
				return false;
		}

		return transformInPlace(false, body, start, length);
	}
}
