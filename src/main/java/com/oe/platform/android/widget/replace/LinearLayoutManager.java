/*
 * Subclasses the support library LinearLayoutManager without adding behaviour; each of the three
 * constructors forwards to its super counterpart, the attribute one serving layout files.
 */
package com.oe.platform.android.widget.replace;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's LinearLayoutManager, used in place of the support library's.
 */
public class LinearLayoutManager extends android.support.v7.widget.LinearLayoutManager {

    public LinearLayoutManager(Context context) {
        super(context);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public LinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
