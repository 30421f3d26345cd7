package com.oe.platform.android.util;

import android.graphics.Color;

import com.oe.platform.android.main.R;
import com.oe.platform.android.recent.AppSettings;

/**
 * Colours of the current theme, and the tints that show a light's cool/warm or brightness level.
 */
public class ThemeUtils {

    /** Lowest alpha share of a level tint, so the icon never vanishes. */
    private static final double MIN_SHARE = 0.15;

    public static int getThemeColor() {
        return AppSettings.getThemeColor();
    }

    public static int getPrimaryColor() {
        return getThemeColor();
    }

    public static int primaryColor() {
        return getThemeColor();
    }

    public static int getAccentColor() {
        return getThemeColor();
    }

    public static int getTintColor() {
        return getThemeColor();
    }

    public static int getTabIndicatorColors() {
        return getThemeColor();
    }

    public static int getDefaultColor() {
        return getThemeColor();
    }

    /** Text colour of unselected items: the green theme has its own. */
    public static int getDefaultTextColor() {
        return AppHelper.getColor(AppSettings.getThemeType() == 1 ? R.color.greenDefaultTextColor : R.color.subTextColor);
    }

    public static int getBackgroundColor() {
        return AppHelper.getColor(R.color.simplicityBackground);
    }

    /** White status bar when chosen in the settings, the theme colour otherwise. */
    public static int getStatusBarColor() {
        return AppSettings.isWhiteStatusBg() ? Color.WHITE : getThemeColor();
    }

    public static int getNavigationBarColor() {
        return Color.BLACK;
    }

    /** Warm light tint; warm is the warm share, 0 to 1. */
    public static int coolWarmColor(double warm) {
        return levelColor(warm, 0xff, 0xab, 0x71);
    }

    /** A cool/warm level of 0 to 255. */
    public static int coolWarmColor(int level) {
        return coolWarmColor(level / 255.0);
    }

    public static int toColor(double warm) {
        return coolWarmColor(warm);
    }

    public static int toColor(int level) {
        return coolWarmColor(level);
    }

    public static int toColorInt(double warm) {
        return coolWarmColor(warm);
    }

    public static int toColorInt(int level) {
        return coolWarmColor(level);
    }

    public static int ratioToColor(double warm) {
        return coolWarmColor(warm);
    }

    /** Theme colour with the brightness share (0 to 1) as alpha. */
    public static int toBrightnessColor(double brightness) {
        int c = getThemeColor();
        return levelColor(brightness, Color.red(c), Color.green(c), Color.blue(c));
    }

    /** A brightness level of 0 to 255. */
    public static int toBrightnessColor(int level) {
        return toBrightnessColor(level / 255.0);
    }

    private static int levelColor(double share, int r, int g, int b) {
        if (share <= MIN_SHARE) share = MIN_SHARE;
        if (share > 1) share = 1;
        return Color.argb((int) (share * 0xff), r, g, b);
    }
}
