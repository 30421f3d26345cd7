/*
 * Extends AppHelper so its static helpers can be called here without a class name and through
 * UiUtils. Each method only forwards to one of those helpers.
 */
package com.oe.platform.android.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;

/**
 * The UI helpers of AppHelper under the name the sim pages use, with the short forms they call.
 */
public class UiUtils extends AppHelper {

    /** Called with the dialog and its window once the dialog is up. */
    public interface OnDialogCreateListener extends DialogCreateListener {
    }

    /**
     * Despite the general name, the dialog returned is the one showBottomDialog builds from the
     * layout resource.
     */
    public static Dialog showDialog(Activity activity, int viewResId, OnDialogCreateListener listener) {
        return showBottomDialog(activity, viewResId, listener);
    }

    public static RecyclerView.ItemDecoration createDivider(Context context) {
        return createHorizontalDivider(context);
    }

    public static String formatString(int id, Object... formatArgs) {
        return getFormattedString(id, formatArgs);
    }

    public static String formatTime(long time) {
        return formatDateTime(time);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        postToMainThreadDelayed(runnable, delayMillis);
    }

    /**
     * Forwards to postToMainThread, so it behaves as that helper does from whichever thread calls
     * it.
     */
    public static void runOnUiThread(Runnable runnable) {
        postToMainThread(runnable);
    }

    public static void shortToast(int id) {
        showShortToastRes(id);
    }

    public static void toast(int id, boolean isLong) {
        showToastRes(id, isLong);
    }

    /**
     * Uses the one-argument showToast. The two methods below pass the length flag and do the same
     * thing as each other.
     */
    public static void showMessage(String message) {
        showToast(message);
    }

    public static void showToastFlag(String message, boolean isLong) {
        showToast(message, isLong);
    }

    public static void showToastWithFlag(String message, boolean isLong) {
        showToast(message, isLong);
    }
}
