/*
 * A two-part key for maps and sets, whose equality and hash both combine the parts; either part
 * may be null.
 */
package com.dalvetec.utils;

/** Two values kept together; equal when both parts are equal. */
public class PairKey<A, B> {
    public final A first;
    public final B second;

    public PairKey(A first, B second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The instanceof check ignores type arguments, so keys with different generic types but
        // equal parts compare equal.
        if (!(o instanceof PairKey)) return false;
        PairKey<?, ?> p = (PairKey<?, ?>) o;
        // Objects.equals treats two nulls as equal, so (null, 1) equals (null, 1).
        return java.util.Objects.equals(first, p.first) && java.util.Objects.equals(second, p.second);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(first, second);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
