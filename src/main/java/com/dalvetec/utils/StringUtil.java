/*
 * Null-safe emptiness test; whitespace-only text counts as not empty.
 */
package com.dalvetec.utils;

public class StringUtil {
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
