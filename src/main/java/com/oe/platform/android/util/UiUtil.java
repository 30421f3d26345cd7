package com.oe.platform.android.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

/**
 * Short forms of the AppHelper helpers that the sim adapters call.
 */
public class UiUtil {

    public static int dp2px(float dp) {
        return AppHelper.dpToPx(dp);
    }

    public static int screenWidth() {
        return AppHelper.getScreenWidth();
    }

    public static int getColor(int id) {
        return AppHelper.getColor(id);
    }

    public static String getString(int id) {
        return AppHelper.getString(id);
    }

    public static String getString(int id, Object... formatArgs) {
        return AppHelper.getFormattedString(id, formatArgs);
    }

    public static void post(Runnable runnable) {
        AppHelper.postToMainThread(runnable);
    }

    public static String formatTime(long time) {
        return AppHelper.formatDateTime(time);
    }

    /** Lines between the rows of a list. */
    public static RecyclerView.ItemDecoration createItemDecoration(Context context) {
        return AppHelper.createHorizontalDivider(context);
    }

    /** Lines between the columns of a grid. */
    public static RecyclerView.ItemDecoration createGridDecoration(Context context) {
        return AppHelper.createVerticalDivider(context);
    }
}
