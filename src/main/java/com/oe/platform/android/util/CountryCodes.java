package com.oe.platform.android.util;

import com.oe.platform.android.recent.AppSettings;

/**
 * The country calling code put before phone account names.
 */
public class CountryCodes {

    public static String getPrefix() {
        return AppSettings.isChineseLocale() ? "+86" : "";
    }
}
