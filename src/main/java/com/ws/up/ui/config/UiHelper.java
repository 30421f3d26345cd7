package com.ws.up.ui.config;

import android.animation.Animator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.dalvetec.utils.PortableOrm;

/**
 * UI helpers that need only the application context: strings, toasts, density and press animations.
 */
public class UiHelper {

    /** The press animations, reachable as UiHelper.PressAnimations. */
    public static class PressAnimations extends com.ws.up.ui.config.anim.PressAnimations {}

    private static Context context() { return PortableOrm.appContext; }

    public static String getString(int resId) {
        return context().getString(resId);
    }

    /** Shows a toast on the main thread; longDuration picks Toast.LENGTH_LONG. */
    public static void showToast(final String text, final boolean longDuration) {
        final Context ctx = context();
        if (ctx == null || text == null) return;
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(ctx, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show());
    }

    public static void showToast(int resId, boolean longDuration) {
        if (context() == null) return;
        showToast(getString(resId), longDuration);
    }

    /** Converts a length in dp to pixels with the screen density. */
    public static float scaleByDensity(double dp) {
        return (float) (dp * context().getResources().getDisplayMetrics().density);
    }

    public static int dpToPx(int dp) {
        return Math.round(scaleByDensity(dp));
    }

    public static Animator animatePress(View view) {
        return PressAnimations.animatePress(view);
    }
}
