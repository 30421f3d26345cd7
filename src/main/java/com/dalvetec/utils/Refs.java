/*
 * Gives three holder kinds, a generic reference, an int and a boolean, each with one public value
 * field set by its constructor.
 */
package com.dalvetec.utils;

/** Small holders whose value lambdas and inner classes can change. */
public class Refs {
    /**
     * Extends the top-level MutableRef, so it passes wherever that type is expected.
     */
    public static class MutableRef<T> extends com.dalvetec.utils.MutableRef<T> {
        public MutableRef(T value) {
            super(value);
        }
    }

    public static class IntRef {
        public int value;

        public IntRef(int value) {
            this.value = value;
        }
    }

    /**
     * Same shape as IntRef, but a separate type.
     */
    public static class Counter {
        public int value;

        public Counter(int value) {
            this.value = value;
        }
    }

    public static class Holder {
        public boolean value;

        public Holder(boolean value) {
            this.value = value;
        }
    }
}
