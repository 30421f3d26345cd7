package com.dalvetec.utils;

public class MathUtils {
    /** Angle in degrees, 0..360, of the vector (x, y) from the positive x axis. */
    public static float angle(float x, float y) {
        double deg = Math.toDegrees(Math.atan2(y, x));
        return (float) (deg < 0 ? deg + 360.0 : deg);
    }
}
