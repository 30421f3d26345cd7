package com.oe.platform.android.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ProgressBar;

/**
 * A ProgressDialog whose spinner takes the theme colour (defaultColor).
 */
public class TintedProgressDialog extends ProgressDialog {

    /** Tint of every new dialog's spinner; set when the theme colour changes. */
    public static int defaultColor = 0xFF2196F3;

    public TintedProgressDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProgressBar bar = findViewById(android.R.id.progress);
        if (bar != null) {
            Drawable d = bar.getIndeterminateDrawable();
            if (d != null) {
                d.mutate().setColorFilter(defaultColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }
}
