/*
 * Keeps the button text in the ThemeUtils primary color by setting it after each draw, so a change
 * to that color shows on a later frame, not the one being drawn.
 */
package com.oe.platform.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;

import com.oe.platform.android.util.ThemeUtils;

public class TintButton extends Button {
    public TintButton(Context context) {
        this(context, null);
    }

    public TintButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TintButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setTextColor(ThemeUtils.getPrimaryColor());
    }
}
