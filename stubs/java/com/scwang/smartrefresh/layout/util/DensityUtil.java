// Stands for SmartRefreshLayout 1.x com.scwang.smartrefresh.layout.util.DensityUtil: dp to px by the screen density.
package com.scwang.smartrefresh.layout.util;

import android.content.res.Resources;

public class DensityUtil {
    private final float density = Resources.getSystem().getDisplayMetrics().density;

    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public int dip2px(float dp) {
        return (int) (dp * density + 0.5f);
    }
}
