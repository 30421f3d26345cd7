package com.oe.platform.android.widget.replace;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's RecyclerView, used in layouts in place of the support library's.
 */
public class RecyclerView extends android.support.v7.widget.RecyclerView {

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
