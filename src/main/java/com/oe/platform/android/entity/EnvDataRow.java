/*
 * Immutable pairing of an EnvDataSource with its list of TagInfo values, and both are checked for
 * null on construction. getData returns the stored list itself, so a caller that modifies it
 * changes this row. toString prints both parts.
 */
package com.oe.platform.android.entity;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

/**
 * 环境数据的一行
 */
public final class EnvDataRow {
    private final EnvDataSource source;
    private final ArrayList<TagInfo> data;

    public EnvDataRow(EnvDataSource source, ArrayList<TagInfo> data) {
        Intrinsics.checkParameterIsNotNull(source, "source");
        Intrinsics.checkParameterIsNotNull(data, "data");

        this.source = source;
        this.data = data;
    }

    public final ArrayList<TagInfo> getData() {
        return data;
    }

    public final EnvDataSource getSource() {
        return source;
    }

    @Override
    public String toString() {
        return "EnvDataRow(" +
                "source=" + source +
                ", data=" + data +
                ')';
    }
}
