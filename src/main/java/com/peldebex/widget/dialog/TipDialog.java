package com.peldebex.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small toast-like dialog: a spinner (loading) or an icon above a line of text. It closes by
 * itself after the duration given; one instance is reused, so a loading state is replaced by the
 * result state and shown again.
 */
public class TipDialog {
    private final Dialog dialog;
    private final ProgressBar progress;
    private final ImageView icon;
    private final TextView text;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable dismissTask;
    private long duration = 0L;

    public TipDialog(Context ctx) {
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        int pad = (int) (16 * ctx.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        progress = new ProgressBar(ctx);
        icon = new ImageView(ctx);
        text = new TextView(ctx);
        text.setGravity(Gravity.CENTER);
        root.addView(progress);
        root.addView(icon);
        root.addView(text);
        icon.setVisibility(View.GONE);
        dialog = new Dialog(ctx);
        dialog.setContentView(root);
        dismissTask = dialog::dismiss;
    }

    /** Shows the spinner instead of the icon. */
    public TipDialog setLoading() {
        progress.setVisibility(View.VISIBLE);
        icon.setVisibility(View.GONE);
        return this;
    }

    /** Shows the icon instead of the spinner. */
    public TipDialog setIcon(int resId) {
        icon.setImageResource(resId);
        icon.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        return this;
    }

    public TipDialog setText(CharSequence s) {
        text.setText(s);
        return this;
    }

    public TipDialog setText(int resId) {
        text.setText(resId);
        return this;
    }

    /** How long the dialog stays after show(), in ms; 0 keeps it until dismissed. */
    public TipDialog setDuration(long ms) {
        duration = ms;
        return this;
    }

    public TipDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public TipDialog setOnDismissListener(DialogInterface.OnDismissListener l) {
        dialog.setOnDismissListener(l);
        return this;
    }

    /** Shows the dialog (or keeps it up with the new content) and restarts the duration. */
    public TipDialog show() {
        handler.removeCallbacks(dismissTask);
        if (!dialog.isShowing()) dialog.show();
        if (duration > 0) handler.postDelayed(dismissTask, duration);
        return this;
    }
}
