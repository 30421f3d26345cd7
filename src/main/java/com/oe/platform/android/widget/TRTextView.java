/*
 * Styles a text view as a filled badge at construction: a rounded background drawable, mutated so
 * the tint stays local, tinted with the ThemeUtils primary color, plus white text. Both are set
 * after the superclass reads XML, so they override any background or text color given there.
 */
package com.oe.platform.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.oe.platform.android.main.R;
import com.oe.platform.android.util.ThemeUtils;

public class TRTextView extends AppCompatTextView {
    public TRTextView(Context context) {
        this(context, null);
    }

    public TRTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TRTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Drawable background = context.getResources().getDrawable(R.drawable.round_rect_white_8).mutate();
        DrawableCompat.setTint(background, ThemeUtils.getPrimaryColor());

        setBackground(background);
        setTextColor(Color.WHITE);
    }
}
