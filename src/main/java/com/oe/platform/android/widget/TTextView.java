/*
 * Sets the text color to the ThemeUtils primary color once at construction, after XML attributes
 * are applied, so it overrides any XML text color; the color is read only that once.
 */
package com.oe.platform.android.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.oe.platform.android.util.ThemeUtils;

public class TTextView extends AppCompatTextView {
    public TTextView(Context context) {
        this(context, null);
    }

    public TTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setTextColor(ThemeUtils.getPrimaryColor());
    }
}
