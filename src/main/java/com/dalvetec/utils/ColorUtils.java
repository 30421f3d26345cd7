/*
 * Builds and parses packed ARGB ints with alpha in the top byte.
 */
package com.dalvetec.utils;

/** Packed ARGB colour ints, as android.graphics.Color makes them. */
public class ColorUtils {
    public static int argb(int alpha, int red, int green, int blue) {
        // Each part is masked to 8 bits, so argb(255, 256, 0, 0) gives red 0.
        return ((alpha & 0xff) << 24) | ((red & 0xff) << 16) | ((green & 0xff) << 8) | (blue & 0xff);
    }

    /** Parses "#RRGGBB" (opaque) or "#AARRGGBB". */
    public static int parseColor(String color) {
        if (color != null && color.length() > 1 && color.charAt(0) == '#') {
            long value = Long.parseLong(color.substring(1), 16);
            // Six digits gain full alpha: "#FF8000" gives 0xFFFF8000.
            if (color.length() == 7) return (int) (value | 0xff000000L);
            if (color.length() == 9) return (int) value;
        }
        throw new IllegalArgumentException("Unknown color: " + color);
    }
}
