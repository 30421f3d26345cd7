/*
 * Computes an 8-bit CRC bit by bit, most significant bit first, with polynomial 0x4d by default;
 * the register starts at 0 and carries across update calls.
 */
package com.dalvetec.utils;

public class Crc8 {
    public static class Crc8Calculator {
        private int polynomial = 0x4d;
        private int crc = 0;

        public Crc8Calculator () {
            crc = 0;
        }
        public Crc8Calculator (int poly) {
            polynomial = poly;
            crc = 0;
        }

        public void update (byte[] buf, int offset, int len) {
            for( int i = 0; i< len; i++) {
                updateCrc(buf[offset + i]);
            }
        }

        /**
         * Shifts the register left eight times, XORing in the polynomial whenever bit 7 was set,
         * then keeps the low byte; from 0, the byte 0x01 gives 0x4d.
         */
        private final void updateCrc (byte b) {
            crc ^= b;
            for (int i = 0; i < 8; i++) {
                if ((crc&0x80) != 0) {
                    crc = (crc << 1) ^ polynomial;
                }
                else {
                    crc = (crc << 1);
                }
            }
            crc = (crc & 0xff);
        }

        public long getCrc () {
            return (crc&0xff);
        }
    }

}
