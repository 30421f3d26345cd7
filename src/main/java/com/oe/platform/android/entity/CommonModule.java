/*
 * Immutable holder that pairs a string key with a text resource id and an icon resource id. The
 * constructor rejects a null key through the Kotlin parameter check.
 */
package com.oe.platform.android.entity;

import kotlin.jvm.internal.Intrinsics;

public final class CommonModule {
    private final String key;
    private final int textRes;
    private final int iconRes;

    public CommonModule(String key, int textRes, int iconRes) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        this.key = key;
        this.textRes = textRes;
        this.iconRes = iconRes;
    }

    public final int getIconRes() {
        return iconRes;
    }

    public final String getKey() {
        return key;
    }

    public final int getTextRes() {
        return textRes;
    }
}
