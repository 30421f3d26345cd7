/*
 * Static helper hub for the Android app, holding a Handler, a Context and a shared Toast that init
 * must set before almost any other method here is used. Most helpers are thin wrappers over
 * Android resources, SharedPreferences, toasts, dialogs, keyboard and Wi-Fi services. Work is
 * moved between threads in two ways: the stored handler, and the background TaskScheduler. Several
 * dialog builders collect network, mesh or device state from CoreData and show it. A guide dialog
 * pairs a fixed RecyclerView list with a WebView tip page in a two-page ViewPager and routes its
 * buttons to other pages.
 */
package com.oe.platform.android.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.disklrucache.DiskLruCache;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.signature.EmptySignature;
import com.bumptech.glide.util.Util;
import com.google.zxing.activity.CaptureActivity;
import com.oe.platform.android.App;
import com.oe.platform.android.activity.MainActivity;
import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.constant.AppConfig;
import com.oe.platform.android.constant.MallUrls;
import com.oe.platform.android.main.R;
import com.oe.platform.android.recent.AppSettings;
import com.oe.platform.android.recent.ConfigStore;
import com.oe.platform.android.recent.MusicController;
import com.oe.platform.android.styles.green.GreenLightControl;
import com.oe.platform.android.styles.sim.BbsModule;
import com.oe.platform.android.styles.sim.CategoryPage;
import com.oe.platform.android.styles.sim.SimAddDevice;
import com.oe.platform.android.task.IdRunnable;
import com.oe.platform.android.widget.replace.LinearLayoutManager;
import com.peldebex.widget.dialog.DialogBuilder;
import com.ws.up.base.comm.CommAddr;
import com.ws.up.base.comm.MeshLan;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.UniId;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkModels;
import com.ws.up.ui.config.UiHelper;
import com.dalvetec.utils.HexUtil;
import com.dalvetec.utils.TaskScheduler;
import com.ws.utils.http.HttpClient;
import com.ws.utils.http.HttpMethod;
import com.ws.utils.http.HttpRequest;
import com.ws.utils.http.HttpResponse;
import com.ws.utils.http.ResponseListener;
import com.dalvetec.utils.MutableRef;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * app辅助类
 */
public class AppHelper {
    /**
     * Handler given to init; every postToMainThread, toast post, delayed flush and cover update
     * goes through it.
     */
    private static Handler handler;
    /**
     * Context given to init and used for resources, system services, preferences and toast views;
     * it stays null until init runs.
     */
    private static Context context;
    /**
     * Tasks queued by postPendingTask and waiting for the next batched flush, kept in insertion
     * order.
     */
    private static final ArrayList<IdRunnable> flushTasks = new ArrayList<>();
    /**
     * Set by the first init call so later calls keep the first handler, context and toast.
     */
    private static boolean init = false;
    /**
     * Single Toast reused by the plain-text paths, so a new message replaces the text of the one
     * on screen instead of stacking another toast.
     */
    private static Toast toast;

    /**
     * Only the first call takes effect. The toast is built here from the given context, so init
     * must come before any toast, resource or preference helper.
     */
    public static void init(Handler handler, Context context) {
        if (!init) {
            AppHelper.handler = handler;
            AppHelper.context = context;
            init = true;
            toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Masks the sign-extended int to its low eight bits, so (byte) -1 gives 255 and (byte) 0x7F
     * gives 127.
     */
    public static int unsignedByte(byte b) {
        return b & 0xff;
    }

    /**
     * dp转像素
     */
    public static int dpToPx(float dpVal) {
        // Scales by the display density and truncates toward zero; at density 2.0, 10 dp gives 20
        // px and 10.3 dp gives 20 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, context.getResources().getDisplayMetrics());
    }

    /**
     * Enqueues on the init handler, so it can be called from any thread; postToMainThreadDelayed
     * and removeFromMainThread act on that same queue.
     */
    public static void postToMainThread(Runnable runnable) {
        handler.post(runnable);
    }

    public static void postToMainThreadDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    /**
     * Removes only pending posts of this exact Runnable instance; an equal but separate lambda is
     * not matched.
     */
    public static void removeFromMainThread(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    /**
     * Both background helpers hand work to the shared TaskScheduler instance rather than the init
     * handler.
     */
    public static void runInBackground(Runnable runnable) {
        TaskScheduler.getInstance().post(runnable);
    }

    public static void runInBackgroundDelayed(Runnable runnable, long delayMillis) {
        TaskScheduler.getInstance().postDelayed(runnable, delayMillis);
    }

    public static void showToast(String str) {
        showToast(str, false);
    }

    public static void showShortToastRes(int id) {
        showToastRes(id, false);
    }

    /**
     * Posts to the handler so callers on any thread may use it, and it reuses the shared toast.
     */
    public static void showToastNow(String str, int duration) {
        handler.post(() -> {
            toast.setText(str);
            toast.setDuration(duration);
            toast.show();
        });
    }

    /**
     * Unlike the boolean overload, this path builds a custom view toast with white text and the
     * theme default background, and it does not use the shared toast.
     */
    public static void showToastRes(int resId, int duration) {
        showToastWithDuration(context.getString(resId), duration);
    }

    /**
     * Must run on the handler thread; postToastRes is the caller that guarantees that.
     */
    private static void showToastResNowImpl(int resId, int duration) {
        toast.setText(resId);
        toast.setDuration(duration);
        toast.show();
    }

    /**
     * Maps the flag to 1 or 0, the values of Toast.LENGTH_LONG and Toast.LENGTH_SHORT.
     */
    public static void showToastRes(int id, boolean isLong) {
        postToastRes(id, isLong ? 1 : 0);
    }

    public static void postToastRes(int id, int duration) {
        handler.post(() -> showToastResNowImpl(id, duration));
    }

    /**
     * Cancels only the shared toast; view toasts from showViewToast are separate objects and are
     * not affected.
     */
    public static void cancelToast() {
        toast.cancel();
    }

    public static void showToast(String content, boolean useLongerDuration) {
        showToastNow(content, useLongerDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    public static void showToastWithDuration(String content, int duration) {
        showStyledToast(content, Color.WHITE, duration);
    }

    public static void showStyledToast(String content, int textColor, int duration) {
        showCustomToast(content, textColor, -1, duration);
    }

    /**
     * The view is inflated on the calling thread and only the show step is posted to the handler.
     * A backgroundColor of -1 means use ThemeUtils.getDefaultColor().
     */
    public static void showCustomToast(String content, int textColor, int backgroundColor, int duration) {
        // inflate the toast layout
        View toastView = LayoutInflater.from(getContext()).inflate(R.layout.toast_simple, null, false);
        TextView messageView = toastView.findViewById(R.id.tv_message);
        messageView.setText(content);
        if (textColor == Color.WHITE) {
            messageView.setTextColor(Color.WHITE);
        } else {
            messageView.setTextColor(textColor);
        }
        Drawable background = messageView.getBackground();
        if (background != null) {
            // Since -1 is also the int value of opaque white, asking for a white background gives
            // the theme default as well.
            if (backgroundColor == -1) {
                backgroundColor = ThemeUtils.getDefaultColor();
            }
            // The tint is applied only when the layout gives tv_message a background; otherwise no
            // background color is set.
            DrawableCompat.setTint(background, backgroundColor);
            messageView.setBackground(background);
        }
        postViewToast(toastView, duration);
    }

    public static void postViewToast(View view, int duration) {
        postToMainThread(() -> showViewToast(view, duration));
    }

    /**
     * Creates a fresh Toast for each view, because the shared toast holds plain text only.
     */
    private static void showViewToast(View view, int duration) {
        Toast toast = new Toast(getContext());
        toast.setView(view);
        toast.setDuration(duration);
        toast.show();
    }

    /**
     * Runs the tasks in list order on the current thread, which is the TaskScheduler thread when
     * called from the flush.
     */
    private static void runPendingCallbacks(ArrayList<IdRunnable> callbacks) {
        for (int i = 0; i < callbacks.size(); i++) {
            callbacks.get(i).run();
        }
    }

    /**
     * Tasks added within 500 ms of the first pending one share a single flush. flushRunnable being
     * non-null means a flush is already scheduled, so later calls only append.
     */
    public static void postPendingTask(IdRunnable task) {
        flushTasks.add(task);
        if (flushRunnable == null) {
            flushRunnable = () -> {
                // Cleared first, so a task added while this flush runs schedules a new flush
                // instead of being stranded.
                flushRunnable = null;
                // The list is copied and then cleared, so the background run works on a snapshot
                // while new tasks gather in flushTasks.
                ArrayList<IdRunnable> tmp = new ArrayList<>(flushTasks);
                flushTasks.clear();
                TaskScheduler.getInstance().post(() -> runPendingCallbacks(tmp));
            };
            // The timer runs on the init handler, but the tasks themselves run on TaskScheduler.
            handler.postDelayed(flushRunnable, 500);
        }
    }

    /**
     * When called on the main looper the runnable goes to TaskScheduler; on any other thread it
     * runs inline on the caller. checkReachability and showBluetoothDevices use this so their data
     * gathering leaves the main thread.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            TaskScheduler.getInstance().post(runnable);
        } else {
            runnable.run();
        }
    }


    /**
     * Non-null only between scheduling a flush in postPendingTask and that flush starting.
     */
    private static Runnable flushRunnable = null;

    /**
     * Returns quietly when the input method service is unavailable; flag 0 hides the keyboard
     * unconditionally.
     */
    public static void hideKeyboard(IBinder windowToken) {
        InputMethodManager inputManager = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager == null) {
            return;
        }
        inputManager.hideSoftInputFromWindow(windowToken, 0);
    }

    public static void showKeyboard(View focused) {
        InputMethodManager inputManager = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested even when no input method manager exists, so the view still gains
        // focus.
        focused.requestFocus();
        if (inputManager == null) {
            return;
        }
        inputManager.showSoftInput(focused, 0);
    }

    /**
     * 向TabLayout添加分隔符
     */
    private static void styleTabLayout(TabLayout tabLayout) {
        try {
            // Reads private fields of the design library TabLayout by name; if a name is absent,
            // NoSuchFieldException is caught below and styling stops at that point.
            Field slidingTabIndicatorField = tabLayout.getClass().getDeclaredField("slidingTabIndicator");
            slidingTabIndicatorField.setAccessible(true);
            LinearLayout mTabStrip = (LinearLayout) slidingTabIndicatorField.get(tabLayout);
            // Child count is read when the posted task runs, so it includes only tabs present at
            // that moment.
            int tabIndex = mTabStrip.getChildCount();
            int padding = dpToPx(10);
            mTabStrip.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            mTabStrip.setDividerPadding(padding);
            mTabStrip.setDividerDrawable(ContextCompat.getDrawable(mTabStrip.getContext(), R.drawable.tab_divider));
            for (int i = 0; i < tabIndex; i++) {
                View tabView = mTabStrip.getChildAt(i);
                Field mTextViewField = tabView.getClass().getDeclaredField("textView");
                mTextViewField.setAccessible(true);
                TextView mTextView = (TextView) mTextViewField.get(tabView);
                tabView.setPadding(0, 0, 0, 0);
                int width = mTextView.getWidth();
                // Tabs not laid out yet report width 0, so the text is measured with unspecified
                // constraints to get its natural width.
                if (width == 0) {
                    mTextView.measure(0, 0);
                    width = mTextView.getMeasuredWidth();
                }
                // 设置tab左右间距
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                // The tab is sized to its text plus padding on both sides; a 60 px label with 10
                // dp at density 2 (20 px) gives a tab width of 100 px.
                params.width = width + padding * 2;
                tabView.setLayoutParams(params);
                tabView.invalidate();
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null layout is ignored. Styling is posted to the handler so it runs on that thread after
     * work already queued there.
     */
    public static void postStyleTabLayout(TabLayout tabLayout) {
        if (tabLayout == null) {
            return;
        }
        handler.post(() -> AppHelper.styleTabLayout(tabLayout));
    }

    public static String getString(int id) {
        return context.getResources().getString(id);
    }

    public static String getFormattedString(int id, Object... formatArgs) {
        return context.getResources().getString(id, formatArgs);
    }

    public static int getColor(int id) {
        return context.getResources().getColor(id);
    }

    /**
     * Aliases that give the same result as getString and getColor.
     */
    public static String getString2(int id) {
        return getString(id);
    }

    public static int getColor2(int id) {
        return getColor(id);
    }

    public static Drawable getDrawable(int id) {
        return context.getResources().getDrawable(id);
    }

    /**
     * mutate() gives this drawable its own state, so tinting it does not recolor other users of
     * the same resource.
     */
    public static Drawable getTintedDrawable(int resId, int tintColor) {
        Drawable drawable = getDrawable(resId).mutate();
        return tintDrawable(tintColor, drawable);
    }

    /**
     * Callers must use the returned drawable, since wrap may return a different object from the
     * one passed in.
     */
    public static Drawable tintDrawable(int tintColor, Drawable drawable) {
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, tintColor);
        return drawable;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Returns -1 when no WindowManager is available; otherwise the default display width in
     * pixels.
     */
    public static int getScreenWidth() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return -1;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * VERTICAL orientation draws the line drawable between items stacked top to bottom, so each
     * divider is a horizontal line.
     */
    public static DividerItemDecoration createHorizontalDivider(Context baseFragment) {
        Drawable divider = baseFragment.getResources().getDrawable(R.drawable.line);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(baseFragment, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(divider);
        return dividerItemDecoration;
    }

    /**
     * HORIZONTAL orientation draws the vline drawable between items placed side by side, giving
     * vertical separators.
     */
    public static RecyclerView.ItemDecoration createVerticalDivider(Context baseFragment) {
        Drawable divider = baseFragment.getResources().getDrawable(R.drawable.vline);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(baseFragment, DividerItemDecoration.HORIZONTAL);
        dividerItemDecoration.setDrawable(divider);
        return dividerItemDecoration;
    }

    /**
     * The long millisecond value is accepted as a Number by DateFormat.format, using the default
     * locale with a medium date and short time.
     */
    public static String formatDateTime(long time) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(time);
    }

    /**
     * Uses the default date style of the default locale, with no time part.
     */
    public static String formatDate(long date) {
        return DateFormat.getDateInstance().format(date);
    }

    public static String formatDateTimeWithRelative(long time) {
        return formatDateTime(time) + " (" + formatRelativeTime(time) + ")";
    }

    /**
     * The sign of the difference picks the "ago" or "later" strings, and the magnitude is
     * truncated to whole units. Ninety minutes ago gives 5,400,000 ms, which falls in the hour
     * range, and 5,400,000 / 3,600,000 is 1.
     */
    public static String formatRelativeTime(long time) {
        long currentTime = System.currentTimeMillis();
        long diff = currentTime - time;

        // Anything under one minute either way is reported as now.
        if (diff >= 0) {
            if (diff < 60 * 1000) {
                return getString(R.string.now);
            } else if (diff < 60 * 60 * 1000) {
                return getFormattedString(R.string.minute_ago, diff / (60 * 1000));
            } else if (diff < 24 * 60 * 60 * 1000) {
                return getFormattedString(R.string.hour_ago, diff / (60 * 60 * 1000));
            } else {
                return getFormattedString(R.string.day_ago, diff / (24 * 60 * 60 * 1000));
            }
        } else {
            // Future times are negated so the same ranges apply; 3 days ahead gives 259,200,000 /
            // 86,400,000 = 3 with day_later.
            long futureTime = -diff;
            if (futureTime < 60 * 1000) {
                return getString(R.string.now);
            } else if (futureTime < 60 * 60 * 1000) {
                return getFormattedString(R.string.minute_later, futureTime / (60 * 1000));
            } else if (futureTime < 24 * 60 * 60 * 1000) {
                return getFormattedString(R.string.hour_later, futureTime / (60 * 60 * 1000));
            } else {
                return getFormattedString(R.string.day_later, futureTime / (24 * 60 * 60 * 1000));
            }
        }
    }

    /**
     * Only days and hours are shown and minutes are dropped. 129,600,000 ms gives 1 day, and
     * (129,600,000 - 86,400,000) / 3,600,000 gives 12 hours.
     */
    public static String formatDuration(long durationMs) {
        long days = durationMs / (24 * 60 * 60 * 1000);
        long hours = (durationMs - days * (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);

        StringBuilder sb = new StringBuilder();
        // A zero part is omitted, so durations under one hour, as well as negative ones, return an
        // empty string.
        if (days > 0) {
            sb.append(days);
            sb.append(getString(days > 1 ? R.string.days : R.string.day_singular));
        }
        if (hours > 0) {
            sb.append(hours);
            sb.append(getString(hours > 1 ? R.string.hours : R.string.hour_singular));
        }
        return sb.toString();
    }

    /**
     * Each pref helper opens the named file in MODE_PRIVATE; writes use apply(), which persists
     * asynchronously while the in-memory value updates at once.
     */
    public static void putPrefString(String namespace, String key, String value) {
        context.getSharedPreferences(namespace, Context.MODE_PRIVATE)
                .edit()
                .putString(key, value)
                .apply();
    }

    public static String getPrefString(String namespace, String key, String defValue) {
        return context.getSharedPreferences(namespace, Context.MODE_PRIVATE)
                .getString(key, defValue);
    }

    public static void putPrefBoolean(String namespace, String key, boolean value) {
        context.getSharedPreferences(namespace, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(key, value)
                .apply();
    }

    public static boolean getPrefBoolean(String namespace, String key, boolean defValue) {
        return context.getSharedPreferences(namespace, Context.MODE_PRIVATE)
                .getBoolean(key, defValue);
    }

    public static void putPrefInt(String namespace, String key, int value) {
        context.getSharedPreferences(namespace, Context.MODE_PRIVATE)
                .edit()
                .putInt(key, value)
                .apply();
    }

    public static int getPrefInt(String namespace, String key, int defValue) {
        return context.getSharedPreferences(namespace, Context.MODE_PRIVATE)
                .getInt(key, defValue);
    }

    public static void putPrefLong(String namespace, String key, long value) {
        context.getSharedPreferences(namespace, Context.MODE_PRIVATE)
                .edit()
                .putLong(key, value)
                .apply();
    }

    public static long getPrefLong(String namespace, String key, long defValue) {
        return context.getSharedPreferences(namespace, Context.MODE_PRIVATE)
                .getLong(key, defValue);
    }

    /**
     * Called after the dialog is shown and before its window layout is set, so implementations can
     * find views in the window and attach listeners.
     */
    public interface DialogCreateListener {
        void onDialogCreate(Dialog dialog, Window window);
    }

    /**
     * The dialog is shown first because the window and its content views are ready only after
     * show. The callback then runs, and then the window is pinned to the bottom at full width.
     */
    public static Dialog showBottomDialog(Activity activity, int viewResId, DialogCreateListener callback) {
        // 创建Dialog
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        AlertDialog dialog = builder.setView(viewResId).create();
        // 设置样式
        dialog.show();
        // If there is no window the dialog stays shown but null is returned, so callers cannot
        // dismiss it through the result.
        Window window = dialog.getWindow();
        if (window == null) {
            return null;
        }
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.getDecorView().setBackgroundColor(Color.WHITE);
        if (callback != null) {
            callback.onDialogCreate(dialog, window);
        }
        // 获得window窗口的属性
        WindowManager.LayoutParams lp = window.getAttributes();
        // Slight transparency, bottom gravity with no offset, full width, and height that wraps
        // the content.
        lp.alpha = 0.98f;
        lp.gravity = Gravity.BOTTOM;
        lp.y = 0;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // 设置窗口属性
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.BottomAnimation);
        // Defaults to closing on an outside touch; showBottomDialogCancelable overrides this
        // afterwards.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Same dialog as showBottomDialog, with the outside-touch setting applied only when a dialog
     * was returned.
     */
    public static Dialog showBottomDialogCancelable(Activity activity, int viewResId, boolean cancelable, DialogCreateListener callback) {
        Dialog dialog = showBottomDialog(activity, viewResId, callback);
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancelable);
        }
        return dialog;
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Reads response.code, so response must be non-null. The dialog cannot be cancelled by back or
     * an outside touch, only by its button.
     */
    public static void showNetworkError(Context context, HttpResponse response, int errorCode) {
        DialogBuilder builder = new DialogBuilder(context);
        String statusCode = getFormattedString(R.string.status_code, response.code);
        String errorCodeLabel = getString(R.string.error_code);
        String noPermission = getString(R.string.may_no_internet_permission);
        String wifiAbnormal = getString(R.string.wifi_may_abnormal);
        String broadbandAbnormal = getString(R.string.china_mobile_broadband_may_abnormal);
        String resetConnection = getString(R.string.reset_internet_connection);
        // The message is the status code and error code on one line, then one hint string per
        // line.
        builder.setTitle(getString(R.string.internet_connection_error))
                .setMsg(statusCode + ", " + errorCodeLabel + errorCode + "\n" + noPermission + "\n"
                        + wifiAbnormal + "\n" + broadbandAbnormal + "\n" + resetConnection)
                .setCancelable(false)
                .setButtonListener((dialogInterface, which) -> dismissDialog(dialogInterface, which))
                .show();
    }

    /**
     * Index 0 is Monday through index 6 Sunday. {true,false,true,false,false,false,false} gives
     * the Monday and Wednesday names, each followed by a space. All false gives an empty string; a
     * null or wrongly sized array throws.
     */
    public static CharSequence formatWeekdays(boolean[] weekly) {
        if (weekly == null || weekly.length != 7) {
            throw new IllegalArgumentException("weekly == null || weekly.length != 7");
        }
        StringBuilder weekstr = new StringBuilder();
        if (weekly[0]) {
            weekstr.append(getString(R.string.monday)).append(" ");
        }
        if (weekly[1]) {
            weekstr.append(getString(R.string.tuesday)).append(" ");
        }
        if (weekly[2]) {
            weekstr.append(getString(R.string.wednesday)).append(" ");
        }
        if (weekly[3]) {
            weekstr.append(getString(R.string.thursday)).append(" ");
        }
        if (weekly[4]) {
            weekstr.append(getString(R.string.friday)).append(" ");
        }
        if (weekly[5]) {
            weekstr.append(getString(R.string.saturday)).append(" ");
        }
        if (weekly[6]) {
            weekstr.append(getString(R.string.sunday)).append(" ");
        }
        return weekstr.toString();
    }

    /**
     * Builds labels for start inclusive to end exclusive; start 0, end 24 and format "%02d" give
     * "00" to "23". When end is not above start the spinner is empty.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static ArrayAdapter<String> createNumberSpinnerAdapter(Activity activity, final int start, final int end, final String format) {
        List<String> data = new ArrayList<String>() {
            {
                for (int i = start; i < end; i++) {
                    add(String.format(Locale.getDefault(), format, i));
                }
            }
        };
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.custom_spinner_layout, data);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * Both list helpers share the custom closed-spinner layout and the platform dropdown item
     * layout used by the number adapter.
     */
    public static ArrayAdapter<String> createListSpinnerAdapter(Activity activity, List<String> items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.custom_spinner_layout, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    public static ArrayAdapter<String> createArraySpinnerAdapter(Activity activity, String[] items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.custom_spinner_layout, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * Returns null when the file has no embedded picture or when reading or decoding throws;
     * errors are printed and not rethrown.
     */
    public static Bitmap loadAlbumArt(String audioFile) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap albumArt = null;
        try {
            retriever.setDataSource(audioFile);
            byte[] artBytes = retriever.getEmbeddedPicture();
            if (artBytes != null) {
                albumArt = BitmapFactory.decodeByteArray(artBytes, 0, artBytes.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Release runs in finally so the retriever's native resources are freed on both
            // success and failure.
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return albumArt;
    }

    /**
     * Looks into the platform DatePicker view tree by position: the first child of the first child
     * is compared with framework ids looked up by name. An id of 0 from getIdentifier matches only
     * a view with that same id.
     */
    public static void adjustDatePickerLayout(DatePicker picker) {
        ViewGroup wrapperView = (ViewGroup) picker.getChildAt(0);
        if (wrapperView == null) {
            return;
        }
        View spinnerView = wrapperView.getChildAt(0);
        if (spinnerView == null) {
            return;
        }
        int identifier = picker.getContext().getResources().getIdentifier(
                "day_picker_selector_layout", "id", "android");
        // In the calendar variant the header selector is hidden, and the wrapper, calendar and
        // first page are set to wrap content so the picker shrinks to the calendar width.
        if (identifier == spinnerView.getId()) {
            // hide the selector header and let the calendar wrap its content
            spinnerView.setVisibility(View.GONE);
            ViewGroup.LayoutParams parentParams = wrapperView.getLayoutParams();
            parentParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;

            wrapperView.setLayoutParams(parentParams);
            // Child 1 of the wrapper is taken to be the calendar; this cast and the page lookup
            // rely on that platform layout.
            ViewGroup calendar = (ViewGroup) wrapperView.getChildAt(1);
            ViewGroup.LayoutParams calendarParams = calendar.getLayoutParams();
            calendarParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            calendar.setLayoutParams(calendarParams);
            View page = calendar.getChildAt(0);
            ViewGroup.LayoutParams pageParams = page.getLayoutParams();
            pageParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            page.setLayoutParams(pageParams);
        } else {
            identifier = picker.getContext().getResources().getIdentifier(
                    "date_picker_header", "id", "android");
            if (identifier == spinnerView.getId()) {
                // hide the header
                spinnerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The digest covers the UTF-8 bytes of in, then whatever the key feeds in through
     * updateDiskCacheKey, and it is rendered as hex by Glide's Util.
     */
    public static String sha256Hex(String in, Key key) {
        try {
            MessageDigest crypt = MessageDigest.getInstance("SHA-256");
            crypt.update(in.getBytes("UTF-8"));
            // Key order matters: feeding the key before the string would give a different digest.
            key.updateDiskCacheKey(crypt);
            return Util.sha256BytesToHex(crypt.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only when SHA-256 or UTF-8 is unsupported; the error is printed.
        return null;
    }

    /**
     * The entry name is the hex digest from sha256Hex of the URL and EmptySignature.
     */
    public static File getCachedImageFile(String url) {
        String key = sha256Hex(url, EmptySignature.obtain());
            // This opens Glide's default disk cache directory with app version 1, one value per
            // entry and a 250 MB limit, and closes it after the lookup. These values are meant to
            // match how Glide writes that cache. It returns null when the URL has no cached entry
            // or the cache cannot be opened.
        try (DiskLruCache cache = DiskLruCache.open(
                    new File(context.getCacheDir(), "image_manager_disk_cache"),
                    1,
                    1,
                    250L * 1024 * 1024)) {
            // Index 0 is the single value slot of the entry; a missing entry gives null from get.
            DiskLruCache.Value value = cache.get(key);
            if (value != null) {
                return value.getFile(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void setDefaultCover(ImageView cover) {
        cover.setImageResource(R.drawable.default_music_cover);
    }

    private static void setCoverBitmap(ImageView cover, Bitmap coverBitmap) {
        cover.setImageBitmap(coverBitmap);
    }

    /**
     * The adapter is set before the selection so the index refers to the new data.
     */
    public static void setSpinnerAdapter(Spinner spinner, int selected, ArrayAdapter<String> adapter) {
        spinner.setAdapter(adapter);
        spinner.setSelection(selected);
    }

    /**
     * Returns without a dialog if the fragment is detached or no network model exists. Otherwise
     * it builds a text report of phone connectivity and device addresses and shows it.
     */
    public static void checkReachability(BaseFragment fragment) {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        // The activity is held weakly so the report task can detect that the activity is gone
        // before showing the dialog.
        WeakReference<Activity> currentActivityRef = new WeakReference<>(activity);
        GlobalNetwork globalNetwork = CoreData.getInstance().getNetwork();
        if (globalNetwork == null) {
            return;
        }
        // Called from the main thread, the collection runs on TaskScheduler; the dialog is then
        // moved back to the UI thread below.
        runOnMainThread(() -> {
            StringBuilder sb = new StringBuilder();
            String myWifiIp = NetworkUtil.getWifiIpAddress();
            sb.append(getString(NetworkUtil.isNetworkAvailable(activity) ? R.string.phone_connected_server : R.string.phone_not_connect_internet));
            sb.append("\n");
            // Without a Wi-Fi IP the IP and broadcast lines are skipped entirely.
            if (myWifiIp != null) {
                sb.append(getString(R.string.phone_wifi_ip)).append(myWifiIp).append("\n");
                try {
                    String broadcastAddr = NetworkUtil.getBroadcastAddress();
                    if (broadcastAddr != null) {
                        sb.append(getString(R.string.phone_wifi_broadcast_address))
                                .append(broadcastAddr);
                    } else {
                        sb.append(getString(R.string.get_phone_broadcast_address_failed));
                    }
                    sb.append("\n");
                } catch (Exception e) {
                    e.printStackTrace();
                    sb.append(getString(R.string.get_phone_broadcast_address_failed)).append("\n");
                }
            }
            // Lists ids of the type selected by getIdsByType(2); ids with no DeviceInfo are
            // skipped.
            List<UniId> idsByType = globalNetwork.getIdsByType(2);
            for (int i = 0; i < idsByType.size(); i++) {
                UniId key = idsByType.get(i);
                NetworkModels.DeviceInfo device = globalNetwork.findDevice(key);
                if (device != null) {
                    boolean hasIp = false;
                    // Adds one line per link with an IP address; a device reachable over several
                    // links appears several times.
                    for (NetworkModels.HostInLan host : globalNetwork.getLinks(key)) {
                        if (host != null && host.hostAddr != null) {
                            CommAddr.IpAddr addr = host.hostAddr.getIpAddr();
                            if (addr != null) {
                                hasIp = true;
                                sb.append(device.name).append(" ");
                                sb.append(getString(R.string.ip_address))
                                        .append(addr.toString())
                                        .append("\n");
                            }
                        }
                    }
                    // The MAC line is added only for devices that showed at least one IP.
                    if (hasIp) {
                        // The shrunk id's long value is turned into hex digits and decoded to
                        // bytes. Long.toHexString drops leading zeros, so the byte count follows
                        // the digits produced.
                        char[] tmp = Long.toHexString(key.toShrunk().toLong()).toCharArray();
                        byte[] bytes = HexUtil.fromHex(tmp);
                        // Only a six-byte result is printed as a MAC; any other length adds
                        // nothing.
                        if (bytes.length == 6) {
                            // %02X on a negative byte prints its unsigned form, so byte 0xAB
                            // appears as AB rather than a negative value.
                            String mac = String.format(
                                    "%02X:%02X:%02X:%02X:%02X:%02X",
                                    bytes[0],
                                    bytes[1],
                                    bytes[2],
                                    bytes[3],
                                    bytes[4],
                                    bytes[5]);
                            sb.append(device.name).append(" ");
                            sb.append(getString(R.string.mac_address)).append(mac).append("\n");
                        }
                    }
                }
            }
            // If the activity has been collected the report is dropped and no dialog is shown.
            Activity currentActivity = currentActivityRef.get();
            if (currentActivity == null) {
                return;
            }
            // Dialogs must be created on the UI thread, hence runOnUiThread after the off-thread
            // collection.
            currentActivity.runOnUiThread(() -> showWifiInfo(activity, sb));
        });
    }

    /**
     * Shows the collected Wi-Fi report in a dialog that only its button can close.
     */
    private static void showWifiInfo(FragmentActivity activity, StringBuilder stringBuilder) {
        DialogBuilder builder = new DialogBuilder(activity);
        builder.setTitle(R.string.wifi_information)
                .setMsg(stringBuilder.toString())
                .setCancelable(false)
                .setButtonListener((dialogInterface, which) -> dialogInterface.dismiss())
                .show();
    }

    /**
     * Caches the icon, name and description views of one item_guide row.
     */
    public static class GuideViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public TextView descriptionView;

        public GuideViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.ivIcon);
            nameView = itemView.findViewById(R.id.tvName);
            descriptionView = itemView.findViewById(R.id.tvDesc);
        }
    }

    /**
     * Immutable row data: resource ids for icon, name and description, a key that picks the
     * tips/<key>.html asset, and a mall route passed to MallUrls.mallPageUrl.
     */
    public static class GuideItem {
        public final int iconRes;
        public final int nameRes;
        public final int descRes;
        public final String key;
        public final String path;

        public GuideItem(int iconRes, int nameRes, int descRes, String key, String path) {
            this.iconRes = iconRes;
            this.nameRes = nameRes;
            this.descRes = descRes;
            this.key = key;
            this.path = path;
        }
    }

    /**
     * Receives the tapped GuideItem; GuideAdapter forwards to it only while one is set.
     */
    public interface GuideClickListener {
        public void onClick(GuideItem item);
    }

    /**
     * Adapter over a fixed list built in the constructor; items cannot be added or removed later.
     */
    public static class GuideAdapter extends RecyclerView.Adapter<GuideViewHolder> {
        private final LayoutInflater inflater;
        private final ArrayList<GuideItem> guideItems = new ArrayList<>();
        private GuideClickListener listener = null;

        /**
         * The list order is the display order. Some entries share a mall route, so different rows
         * can open the same mall page.
         */
        public GuideAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            guideItems.add(new GuideItem(R.drawable.icon_light_off, R.string.category_light, R.string.desc_light, "light", "#/main/category?param=%7B%22name%22%3A%22%E7%81%AF%E5%85%B7%22,%22cataId%22%3A%225b1b7ab3882a3d000517a5f2%22%7D"));
            guideItems.add(new GuideItem(R.drawable.icon_curtain_normal, R.string.category_curtain, R.string.desc_curtain, "curtain", "#/main/category?param=%7B%22name%22%3A%22%E7%AA%97%E5%B8%98%22,%22cataId%22%3A%225b1b88f0882a3d000534a62e%22%7D"));
            guideItems.add(new GuideItem(R.drawable.icon_remote, R.string.category_remote, R.string.desc_remote, "remote", "#/main/category?param=%7B%22name%22%3A%22%E9%81%A5%E6%8E%A7%22,%22cataId%22%3A%225b1b88a4882a3d000640ad8a%22%7D"));
            guideItems.add(new GuideItem(R.drawable.webcam_normal, R.string.category_camera, R.string.desc_camera, "camera", "#/main/classify"));
            guideItems.add(new GuideItem(R.drawable.icon_plug_1_off, R.string.category_socket, R.string.desc_socket, "plug", "#/main/category?param=%7B%22name%22%3A%22%E6%8F%92%E5%BA%A7%22,%22cataId%22%3A%225b1b881b882a3d000534a624%22%7D"));
            guideItems.add(new GuideItem(R.drawable.icon_universal_remote, R.string.category_ir_remote, R.string.desc_ir_remote, "irRemote", "#/main/category?param=%7B%22name%22%3A%22%E9%81%A5%E6%8E%A7%22,%22cataId%22%3A%225b1b88a4882a3d000640ad8a%22%7D"));
            guideItems.add(new GuideItem(R.drawable.icon_gateway, R.string.category_gateway, R.string.desc_gateway, "gateway", "#/main/prodDetail?pId=5b7c0357882a3d07a44b82ab"));
            guideItems.add(new GuideItem(R.drawable.icon_pyroelec_infra, R.string.category_body_sensor, R.string.desc_body_sensor, "bodySensor", "#/main/category?param={\"name\":\"传感器\",\"cataId\":\"5b1b88fe882a3d000534a630\"}"));
            guideItems.add(new GuideItem(R.drawable.icon_door_sensor, R.string.category_door_sensor, R.string.desc_door_sensor, "doorSensor", "#/main/category?param={\"name\":\"传感器\",\"cataId\":\"5b1b88fe882a3d000534a630\"}"));
        }

        public void setClickListener(GuideClickListener listener) {
            this.listener = listener;
        }

        /**
         * Taps before setClickListener, or after it is set to null, are ignored.
         */
        private void onItemClicked(GuideItem item, View view) {
            if (this.listener != null) {
                this.listener.onClick(item);
            }
        }

        @Override
        public void onBindViewHolder(GuideViewHolder viewHolder, int position) {
            bindItem(viewHolder, position);
        }

        @Override
        public GuideViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return guideItems.size();
        }

        public GuideViewHolder createItemHolder(ViewGroup parent, int viewType) {
            return new GuideViewHolder(this.inflater.inflate(R.layout.item_guide, parent, false));
        }

        /**
         * A new click listener is attached on every bind, so a recycled holder reports the item
         * now at its position.
         */
        public void bindItem(GuideViewHolder viewHolder, int position) {
            GuideItem item = guideItems.get(position);
            viewHolder.itemView.setOnClickListener((View v) -> onItemClicked(item, v));
            viewHolder.iconView.setImageResource(item.iconRes);
            viewHolder.nameView.setText(item.nameRes);
            viewHolder.descriptionView.setText(item.descRes);
        }
    }

    /**
     * Shows a dialog with a two-page pager (guide list, then a tip web page) plus shortcut
     * buttons. urlRef carries the mall route that the buy button opens.
     */
    public static void showAddGuideDialog(BaseFragment baseFragment) {
        FragmentActivity activity = baseFragment.getActivity();
        if (activity == null) {
            return;
        }
        // MutableRef lets the lambdas below change the route; it starts at the classify route and
        // goes back to it when the user returns to the list.
        MutableRef<String> urlRef = new MutableRef<>("#/main/classify");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        AlertDialog dialog = builder.setView(R.layout.dialog_add_guide).create();
        // Views are looked up in the show listener because the content exists only once the dialog
        // is shown.
        dialog.setOnShowListener((DialogInterface dialogInterface) -> {
            Window window = dialog.getWindow();
            ViewPager pager = window.findViewById(R.id.pager);
            View backView = window.findViewById(R.id.ivBack);
            TextView titleView = window.findViewById(R.id.tvTitle);
            // The back button stays inert until a tip page opens; showTip enables it and the back
            // handler disables it again.
            backView.setClickable(false);
            backView.setOnClickListener((View v) -> {
                backView.setVisibility(View.INVISIBLE);
                backView.setClickable(false);
                titleView.setText(R.string.add_guides);
                pager.setCurrentItem(0, true);
                urlRef.value = "#/main/classify";
            });
            window.findViewById(R.id.ivClose).setOnClickListener((View v) ->
                    dialog.dismiss());
            window.findViewById(R.id.tvBBS).setOnClickListener((View v) -> {
                dialog.dismiss();
                baseFragment.openPage(BbsModule.class);
            });
            // Opens the mall page for the route in urlRef at the moment of the tap, so it follows
            // the last tip viewed.
            window.findViewById(R.id.tvBuy).setOnClickListener((View v) -> {
                dialog.dismiss();
                Bundle bundle = new Bundle();
                // The route is turned into a full URL by MallUrls.mallPageUrl before being passed
                // in the bundle.
                bundle.putString("url", MallUrls.mallPageUrl(urlRef.value));
                baseFragment.openPageKeepBack(CategoryPage.class, bundle);
            });
            window.findViewById(R.id.tvBle).setOnClickListener((View v) -> {
                dialog.dismiss();
                baseFragment.openPage(SimAddDevice.class);
            });
            window.findViewById(R.id.tvQr).setOnClickListener((View v) -> {
                dialog.dismiss();
                // The camera permission is requested through the fragment; on a grant the scanner
                // starts, and on a refusal an error dialog explains the need.
                new com.tbruyelle.rxpermissions2.RxPermissions(baseFragment).requestEach(Manifest.permission.CAMERA).subscribe((permission) -> {
                    if (permission.granted) {
                        // Started from the activity, so the scan result comes back to the
                        // activity's onActivityResult under request code 12345.
                        activity.startActivityForResult(new Intent(activity, CaptureActivity.class), 12345);
                    } else {
                        baseFragment.showErrorDialog(AppHelper.getString(R.string.need_camera_to_scan_qrcode));
                    }
                });
            });
            // Page 0 is the guide list and page 1 the tip WebView; instantiateItem stores both
            // views in fields so showTip can reach the WebView.
            pager.setAdapter(new PagerAdapter() {
                private RecyclerView recyclerView = null;
                private WebView webView = null;

                // Loads the tip page for the item, moves to page 1, enables back, shows the item
                // name as the title, and stores the item route for the buy button.
                private void showTip(ViewPager pager, View backView, TextView titleView, MutableRef<String> urlRef, GuideItem item) {
                    if (webView != null) {
                        String lang = "en";
                        // Uses cn when the configured language option has country CN and en for
                        // every other country.
                        if ("CN".equalsIgnoreCase(AppConfig.languageOptions.get(AppConfig.getLanguage()).locale.getCountry())) {
                            lang = "cn";
                        }
                        webView.loadUrl("file:///android_asset/tips/" + item.key + ".html?lang=" + lang);
                    }
                    // The page switch happens even when webView is still null, in which case page
                    // 1 shows no new tip.
                    pager.setCurrentItem(1, true);
                    backView.setClickable(true);
                    backView.setVisibility(View.VISIBLE);
                    titleView.setText(item.nameRes);
                    // This is the route the buy button reads through urlRef.
                    urlRef.value = item.path;
                }

                @Override
                @SuppressLint("SetJavaScriptEnabled")
                /**
                 * 实例化View
                 * @param container 需要放入的ViewGroup
                 * @param position 当前item的位置
                 * @return 这个item对应的view
                 */
                public Object instantiateItem(ViewGroup container, int position) {
                    View view = null;
                    // Each call builds a fresh view, so a page destroyed and recreated by the
                    // pager gets a new list or WebView, and the field is replaced.
                    if (position == 0) {
                        this.recyclerView = new RecyclerView(activity);
                        this.recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                        this.recyclerView.addItemDecoration(createHorizontalDivider(activity));
                        GuideAdapter listAdapter = new GuideAdapter(baseFragment.getLayoutInflater());
                        this.recyclerView.setAdapter(listAdapter);
                        listAdapter.setClickListener((GuideItem item) -> showTip(pager, backView, titleView, urlRef, item));
                        this.recyclerView.setVerticalScrollBarEnabled(true);
                        view = this.recyclerView;
                    } else {
                        // Any position other than 0 builds the WebView page; getCount limits the
                        // positions to 0 and 1.
                        this.webView = new WebView(activity);
                        // set javascript enabled
                        webView.getSettings().setJavaScriptEnabled(true);
                        webView.setWebViewClient(new WebViewClient()
                        {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url)
                            {
                                // Links load inside this WebView, and the super result is returned
                                // as the override decision.
                                view.loadUrl(url);
                                return super.shouldOverrideUrlLoading(view,url);
                            }
                        });
                        // A very long fade duration keeps the scroll bar visible.
                        webView.setScrollBarFadeDuration(1000000);
                        view = this.webView;
                    }
                    // -1 is MATCH_PARENT for both width and height, so the page fills the pager.
                    view.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                    container.addView(view);
                    return view;
                }

                @Override
                /**
                 * 销毁显示Item
                 * @param container 所在的容器，实际上是ViewPager自己
                 * @param position 当前item的位置
                 * @param object 实例化出来的view
                 */
                public void destroyItem(ViewGroup container, int position, Object object) {
                    // Removes the same view that instantiateItem added, since that view is also
                    // the page object.
                    container.removeView((View) object);
                }

                @Override
                /**
                 * 判断view和object的对应关系
                 * @return 如果和预期一致就返回true
                 */
                public boolean isViewFromObject(View view, Object object) {
                    // Identity works because instantiateItem returns the view itself as the page
                    // key.
                    return view == object;
                }

                @Override
                /**
                 * 返回item的数量
                 */
                public int getCount() {
                    // Fixed at two pages: the guide list and the tip page.
                    return 2;
                }
            });
        });
        dialog.show();
    }

    public static boolean is5GHzWifi() {
        Context context = AppHelper.getContext();
        WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // A missing WifiManager or a disabled radio ends the check early.
        if (wifiMan == null || !wifiMan.isWifiEnabled()) {
            return false;
        }
        WifiInfo wifiInf = wifiMan.getConnectionInfo();
        if (wifiInf == null) {
            return false;
        }
        // Returns true only when the current frequency is above 4900 and below 5900 MHz, so a link
        // in the 5 GHz band gives true and a link in the 2.4 GHz band gives false. A disabled radio or
        // a null connection info gives false.
        return wifiInf.getFrequency() > 4900 && wifiInf.getFrequency() < 5900;
    }

    /**
     * Returns null when Wi-Fi is off or the manager is missing; otherwise the current SSID.
     */
    public static String getWifiSsid() {
        Context context = AppHelper.getContext();
        WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiMan == null || !wifiMan.isWifiEnabled()) {
            return null;
        }
        // getConnectionInfo is used without a null check, unlike in is5GHzWifi.
        String ssid = wifiMan.getConnectionInfo().getSSID();
        // Android wraps UTF-8 SSIDs in double quotes, so a quoted "HomeNet" becomes HomeNet, while
        // an unquoted value passes through unchanged.
        if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        } else {
            return ssid;
        }
    }

    /**
     * Starts a one-shot press animation that scales the view to 1.02.
     */
    public static void pulseView(View view) {
        UiHelper.PressAnimations.animate(
                view,
                new UiHelper.PressAnimations.AnimParams()
                        .withScale(1.02f)).start();
    }

    /**
     * The starting value is the framework resource config_showNavigationBar, and the system
     * property qemu.hw.mainkeys can then override it.
     */
    public static boolean hasNavigationBar(Activity activity) {
        boolean hasNavigationBar = false;
        Resources rs = activity.getResources();
        // getIdentifier returns 0 when the resource is absent, leaving the default false.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            // SystemProperties is not public API, so it is reached by reflection; any failure
            // keeps the resource value.
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            // "1" means hardware keys, so no navigation bar; "0" forces one; any other value
            // leaves the resource result.
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
        }
        return hasNavigationBar;
    }

    /**
     * Shows the mesh bridge list in a dialog that only its button can close.
     */
    private static void showInfoDialog(FragmentActivity activity, StringBuilder stringBuilder) {
        DialogBuilder builder = new DialogBuilder(activity);
        builder.setTitle(R.string.bluetooth_information)
                .setMsg(stringBuilder.toString())
                .setCancelable(false)
                .setButtonListener((dialogInterface, which) -> dialogInterface.dismiss())
                .show();
    }

    /**
     * Lists the mesh bridges the network is polling, with each address and, when known, the name
     * of the device behind it.
     */
    public static void showBluetoothDevices(BaseFragment baseFragment) {
        FragmentActivity activity = baseFragment.getActivity();
        if (activity == null) {
            return;
        }
        WeakReference<Activity> currentActivityRef = new WeakReference<>(activity);
        GlobalNetwork globalNetwork = CoreData.getInstance().getNetwork();
        if (globalNetwork == null) {
            return;
        }

        runOnMainThread(() -> {
            StringBuilder sb = new StringBuilder();
            // The numbering starts at 1 and advances only for listed bridges, so skipped null
            // entries leave no gaps.
            int count = 1;
            for (MeshLan.MeshBridge poller : globalNetwork.getPollers()) {
                // Entries without a mesh reference are skipped.
                if (poller != null && poller.meshRef != null) {
                    String name = poller.meshRef.getAddress();
                    NetworkModels.DeviceInfo root = globalNetwork.findDevice(poller.deviceId);
                    // Each line is the numbered label, then the address, then the device name in
                    // parentheses if findDevice knows the bridge's device id.
                    sb.append(getFormattedString(R.string.bluetooth_connecting_address, count++))
                            .append(name);
                    if (root != null) {
                        sb.append("(")
                                .append(root.name)
                                .append(")");
                    }
                    sb.append("\n");
                }
            }
            Activity currentActivity = currentActivityRef.get();
            if (currentActivity == null) {
                return;
            }
            // As in checkReachability, collection runs off the UI thread when started from main,
            // and the dialog goes back to the UI thread.
            currentActivity.runOnUiThread(() -> showInfoDialog(activity, sb));
        });
    }

    /**
     * Handles a tap in the light-mode chooser. It records the chosen type for this device in
     * ConfigStore so demo mode skips the chooser next time, then opens the control page.
     */
    private static void demoWorkingSelected(Dialog dialog, AtomicInteger deviceType, ConfigStore.ConfigRow ins, UniId netId, UniId devId, Runnable runnable, View v) {
        int res;
        // Dismissed first so the dialog is gone before the control page opens.
        dialog.dismiss();
        switch (v.getId()) {
            case R.id.ll_rgb: {
                res = NetworkModels.DeviceCatalog.LightTypes.lightRgb;
                break;
            }
            case R.id.ll_rgbw: {
                res = NetworkModels.DeviceCatalog.LightTypes.lightRgbw;
                break;
            }
            case R.id.ll_cw: {
                res = NetworkModels.DeviceCatalog.LightTypes.lightCw;
                break;
            }
            case R.id.ll_w: {
                res = NetworkModels.DeviceCatalog.LightTypes.lightW;
                break;
            }
            case R.id.ll_rgbcw:
            // ll_rgbcw and any unexpected view id both fall back to the RGBCW light type.
            default: {
                res = NetworkModels.DeviceCatalog.LightTypes.lightRgbcw;
                break;
            }
        }
        // The AtomicInteger is the holder that the openControlUi runnable reads, so it must be set
        // before the runnable runs.
        deviceType.set(res);
        // No stored row yet means a new one is created before saving the choice.
        if (ins == null) {
            ins = new ConfigStore.ConfigRow();
        }
        ins.userSelType = res;
        // Saved under the network and device ids; showWorkModeDialog reads the same key to skip
        // the chooser.
        ConfigStore.getInstance().configTable.save(netId, devId, ins);
        runnable.run();
    }

    /**
     * Needs App.mainActivity; when it is null the intent is never started and nothing is reported.
     */
    public static void openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        MainActivity mainActivity = App.mainActivity;
        // Checked after the intent is built, so a malformed URL can still fail in Uri.parse before
        // this point.
        if (mainActivity == null) {
            return;
        }
        mainActivity.startActivity(intent);
    }

    /**
     * Returns silently on a null fragment, null device or missing network. Otherwise it opens the
     * light control page with a device type from demo settings or from the device itself.
     */
    public static void showWorkModeDialog(BaseFragment baseFragment, NetworkModels.DeviceInfo root) {
        if (baseFragment == null || root == null || NetworkUiHelper.getNetwork() == null) {
            return;
        }
        final UniId netId = NetworkUiHelper.getNetwork().getNetworkId();
        final UniId devId = root.devId;
        // Lambdas need effectively final captures, so the type is kept in an AtomicInteger that
        // the chooser or the direct paths set before openControlUi runs.
        AtomicInteger deviceType = new AtomicInteger(-1);
        // Opens the control page for a single device (isGroup false) with its short id and the
        // type set beforehand.
        Runnable openControlUi = () -> {
            Bundle bundle = new Bundle();
            bundle.putInt("shortId", root.shortId);
            bundle.putBoolean("isGroup", false);
            bundle.putInt("type", deviceType.get());
            baseFragment.openPageKeepBack(GreenLightControl.class, bundle);
        };
        // if demo mode is enabled
        if (AppSettings.isDemoMode()) {
            // find previous user selected mode
            ConfigStore.ConfigRow ins = ConfigStore.getInstance().configTable.get(netId, devId);
            // In demo mode the chooser appears when there is no stored row or the stored type is
            // negative; otherwise the stored type is used at once.
            if (ins == null || !(ins.userSelType >= 0)) {
                DialogCreateListener listener = (dialog, window) -> {
                    View.OnClickListener clickListener = (View v) -> demoWorkingSelected(dialog, deviceType, ins, netId, devId, openControlUi, v);
                    window.findViewById(R.id.ll_rgbcw).setOnClickListener(clickListener);
                    window.findViewById(R.id.ll_rgb).setOnClickListener(clickListener);
                    window.findViewById(R.id.ll_rgbw).setOnClickListener(clickListener);
                    window.findViewById(R.id.ll_cw).setOnClickListener(clickListener);
                    window.findViewById(R.id.ll_w).setOnClickListener(clickListener);
                };
                // The chooser's five options all go to demoWorkingSelected, which picks the type
                // from the tapped view's id.
                showBottomDialog(baseFragment.getActivity(), R.layout.dialog_select_control, listener);
            } else {
                deviceType.set(ins.userSelType);
                openControlUi.run();
            }
        } else {
            // use the device's own type
            deviceType.set(root.getType());
            // Outside demo mode no choice is stored or asked for.
            openControlUi.run();
        }
    }

    /**
     * Null info or view is ignored. Decoding runs on TaskScheduler and the result or the default
     * cover is set through the handler.
     */
    public static void loadCoverAsync(MusicController.MusicInfo info, ImageView cover) {
        if (info == null || cover == null) {
            return;
        }
        // The ImageView is held weakly so a slow decode does not keep a discarded view alive; if
        // it is collected, nothing is set.
        WeakReference<ImageView> coverRef = new WeakReference<>(cover);
        TaskScheduler.getInstance().post(() -> {
            // loadAlbumArt returns null on any read or decode problem, which leads to the default
            // cover below.
            Bitmap bitmap = AppHelper.loadAlbumArt(info.path);
            ImageView coverImage = coverRef.get();
            if (coverImage == null) {
                return;
            }
            // Both outcomes are posted, since views may only be changed on the handler's thread.
            if (bitmap != null) {
                handler.post(() -> setCoverBitmap(coverImage, bitmap));
            } else {
                handler.post(() -> setDefaultCover(coverImage));
            }
        });
    }

    /** The service of the reachability probe and the temp joins; a setting ("service.apiUrl") points it elsewhere, as ApiUrls does. */
    public static String serviceUrl = System.getProperty("service.apiUrl", "https://api.service.example");

    /**
     * Sends a GET to the reachability path under serviceUrl, and HttpClient delivers the outcome
     * to the listener.
     */
    public static void probeReachability(ResponseListener listener) {
        // The path is appended directly, so serviceUrl should have no trailing slash or the URL
        // gets a double slash.
        HttpRequest request = new HttpRequest(HttpMethod.GET, serviceUrl + "/reachability", HttpRequest.defaultHeaders());
        HttpClient.getInstance().execute(request, listener);
    }
}
