/*
 * Holds int view-id constants, each copied from the field of the same name in the generated R.id
 * class, so other code can name these views through this class instead of R.
 */
package com.oe.platform.android.res;

import com.oe.platform.android.main.R;

/**
 * View ids looked up by name, mapped to the generated R values.
 */
public final class ResourceIds {
    public static final int etChannel = R.id.etChannel;
    public static final int etName = R.id.etName;
    public static final int ivBack = R.id.ivBack;
    public static final int llHumidity = R.id.llHumidity;
    public static final int llLight = R.id.llLight;
    public static final int llTemp = R.id.llTemp;
    public static final int llTitle = R.id.llTitle;
    public static final int recycler = R.id.recycler;
    public static final int tvCancel = R.id.tvCancel;
    public static final int tvHumidity = R.id.tvHumidity;
    public static final int tvLight = R.id.tvLight;
    public static final int tvOk = R.id.tvOk;
    public static final int tvTemp = R.id.tvTemp;
}
