package com.oe.platform.android.util;

import com.dalvetec.utils.Util;

/**
 * Colours of a sensor's light actions, each packed in one parameter byte (DoorSensorFragment):
 * a colour is its hue (0..255 for 0..1, full saturation and brightness, as TimerDialog's colour
 * seeker picks it); a cool/warm white is its warm share in the high nibble and its brightness in
 * the low nibble (0..15 each).
 */
public class ColorUtils {

    public static byte encodeColor(Util.UIColor color) {
        return (byte) Math.round(color.getHue() * 255);
    }

    public static Util.UIColor decodeColor(byte value) {
        return new Util.UIColor((value & 0xFF) / 255d, 1d, 1d);
    }

    public static byte encodeColorXY(Util.ColorXY color) {
        int temp = (int) Math.round(Math.max(0, Math.min(1, color.temp)) * 15);
        int brightness = (int) Math.round(Math.max(0, Math.min(1, color.brightness)) * 15);
        return (byte) (temp << 4 | brightness);
    }

    public static Util.ColorXY decodeColorXY(byte value) {
        return new Util.ColorXY(((value >> 4) & 0x0F) / 15d, (value & 0x0F) / 15d);
    }

    /** The icon tint of a cool/warm white, as TimerDialog shows it: warm amber, alpha by warm share (at least 15%). */
    public static int coolWarmTint(double warm) {
        double alpha = warm <= 0.15 ? 0.15 : Math.min(1, warm);
        return com.dalvetec.utils.ColorUtils.argb((int) (alpha * 0xff), 0xff, 0xab, 0x71);
    }
}
