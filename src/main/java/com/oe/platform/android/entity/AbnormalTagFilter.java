/*
 * Holds a pair of bounds for one tag id, along with icon and text resource ids, and stores the
 * bounds in the private "config" shared preferences. The preference keys are built from the tag id
 * as "abnormal_<tagId>_filter_higher" and "abnormal_<tagId>_filter_lower". save writes the current
 * bounds under those keys, and reassign reads them back over the in-memory values. Because the
 * keys depend on tagId, changing tagId between save and reassign addresses a different stored
 * pair.
 */
package com.oe.platform.android.entity;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * 异常时需要区间检测
 */
public final class AbnormalTagFilter {
    private int tagId;
    private long higher, lower;
    private int iconRes;
    private int textRes;

    public AbnormalTagFilter(int tagId, long higher, long lower, int iconRes, int textRes) {
        this.tagId = tagId;
        this.higher = higher;
        this.lower = lower;
        this.iconRes = iconRes;
        this.textRes = textRes;
    }

    // Default-argument constructor: each set mask bit replaces the matching argument with its default
    public AbnormalTagFilter(int tagId, long higher, long lower, int iconRes, int textRes, int mask,
                             DefaultConstructorMarker marker) {
        // Bit 0b1 is never tested, so tagId always comes from the argument. For example, mask
        // 0b110 gives higher = Long.MAX_VALUE and lower = Long.MIN_VALUE, which is the widest long
        // range, and keeps the passed resource ids.
        this(tagId
                , (mask & 0b10) != 0 ? Long.MAX_VALUE : higher
                , (mask & 0b100) != 0 ? Long.MIN_VALUE : lower
                , (mask & 0b1000) != 0 ? 0 : iconRes
                , (mask & 0b1_0000) != 0 ? 0 : textRes);
    }

    public final long getHigher() {
        return higher;
    }

    public final int getIconRes() {
        return iconRes;
    }

    public final long getLower() {
        return lower;
    }

    public final int getTagId() {
        return tagId;
    }

    public final int getTextRes() {
        return textRes;
    }

    /**
     * Uses -1 as the "not stored" default. A bound that was saved as exactly -1 therefore cannot
     * be told apart from a missing key, and the current field value is kept instead. Each bound is
     * restored independently of the other.
     */
    public final void reassign(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");

        long fromSp;
        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);

        fromSp = sp.getLong("abnormal_" + tagId + "_filter_higher", -1);
        if (fromSp != -1) {
            higher = fromSp;
        }

        fromSp = sp.getLong("abnormal_" + tagId + "_filter_lower", -1);
        if (fromSp != -1) {
            lower = fromSp;
        }
    }

    /**
     * Both bounds go into one editor, so they are applied together. apply() updates the in-memory
     * preferences at once and writes to disk asynchronously, with no result reported.
     */
    public final void save(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");

        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);

        sp.edit()
                .putLong("abnormal_" + tagId + "_filter_higher", higher)
                .putLong("abnormal_" + tagId + "_filter_lower", lower)
                .apply();
    }

    public final void setHigher(long higher) {
        this.higher = higher;
    }

    public final void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public final void setLower(long lower) {
        this.lower = lower;
    }

    public final void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public final void setTextRes(int textRes) {
        this.textRes = textRes;
    }
}
