/*
 * Holds two values; equality and hashing stay by identity, unlike PairKey.
 */
package com.dalvetec.utils;

public class Pair<A, B> {
    public final A first;
    public final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }
}
