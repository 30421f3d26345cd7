package com.dalvetec.utils;

/** Hex text of byte arrays, upper case, two digits per byte. */
public class HexUtil {
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    public static String toHex(byte[] bytes) {
        if (bytes == null) return "";
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(DIGITS[(b >> 4) & 0x0f]).append(DIGITS[b & 0x0f]);
        }
        return sb.toString();
    }

    /** Hex of the first count bytes. */
    public static String toHexPrefix(byte[] bytes, int count) {
        if (bytes == null) return "";
        byte[] head = new byte[Math.min(Math.max(count, 0), bytes.length)];
        System.arraycopy(bytes, 0, head, 0, head.length);
        return toHex(head);
    }

    /** Bytes of hex digits; a trailing odd digit is ignored. */
    public static byte[] fromHex(char[] hex) {
        byte[] out = new byte[hex.length / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex[2 * i], 16);
            int lo = Character.digit(hex[2 * i + 1], 16);
            if (hi < 0 || lo < 0) throw new IllegalArgumentException("not a hex digit at " + (2 * i));
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
