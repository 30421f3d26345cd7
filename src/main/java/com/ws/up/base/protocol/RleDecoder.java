/*
 * Expands run-length data in which each control byte's low seven bits give a count. If the top bit
 * is set, the next byte is repeated count times; otherwise count literal bytes follow. For
 * example, 0x83 0x41 gives three 0x41 bytes, and 0x02 0x10 0x20 gives 0x10 0x20.
 */
package com.ws.up.base.protocol;

import java.util.Arrays;

public class RleDecoder {
    public static byte[] expand(byte[] compressed) {
        // The buffer is 64 times the input length. A run turns 2 input bytes into at most 127,
        // under 64 per input byte, and literals never grow, so the result fits and is trimmed at
        // the end.
        byte[] tmp = new byte[compressed.length * (0x80 >> 1)];
        int i = 0;
        int index = 0;
        while (i < compressed.length) {
            byte b = compressed[i];
            int p = b & 0b01111111;
            if ((b & 0b10000000) != 0) {
                int nextIndex = index + p;
                Arrays.fill(tmp, index, nextIndex, compressed[i + 1]);
                i += 2;
                index = nextIndex;
            } else {
                System.arraycopy(compressed, i + 1, tmp, index, p);
                index += p;
                i += p + 1;
            }
        }
        return Arrays.copyOf(tmp, index);
    }
}
