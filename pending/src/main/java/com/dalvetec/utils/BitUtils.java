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
        public boolean value;

        public FlagRef(boolean value) {
            this.value = value;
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

    public static int unsignedByte(byte b) {
        return b & 0xff;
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
}
