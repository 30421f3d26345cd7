package com.dalvetec.utils;

/** Unsigned views of signed integers, and small holders for values set from callbacks. */
public class BitUtils {

    public static class MutableRef<T> extends com.dalvetec.utils.MutableRef<T> {
        public MutableRef(T value) {
            super(value);
        }
    }

    public static class Counter {
        public int value;

        public Counter(int value) {
            this.value = value;
        }
    }

    public static class Flag {
        public boolean value;

        public Flag(boolean value) {
            this.value = value;
        }
    }

    public static class FlagRef {
        public boolean flag;

        public FlagRef(boolean flag) {
            this.flag = flag;
        }
    }

    public static int toUnsigned(byte b) {
        return b & 0xff;
    }

    public static int toUnsigned(short s) {
        return s & 0xffff;
    }

    public static long toUnsigned(int i) {
        return i & 0xffffffffL;
    }

    public static short unsignedByte(byte b) {
        return (short) (b & 0xff);
    }

    public static int unsignedShort(short s) {
        return s & 0xffff;
    }

    public static long unsignedInt(int i) {
        return i & 0xffffffffL;
    }

    public static int toUnsignedInt(short s) {
        return s & 0xffff;
    }

    /** value as a short; -1 (none given) keeps old. */
    public static short toShort(short old, int value) {
        return value == -1 ? old : (short) value;
    }

    /** value as a byte; a negative value (none given) keeps old. */
    public static byte combine(byte old, int value) {
        return value < 0 ? old : (byte) value;
    }

    /** Unsigned hex text, as 0x1a2b. */
    public static String format(int value) {
        return "0x" + Integer.toHexString(value);
    }

    public static String format(short value) {
        return format(value & 0xffff);
    }
}
