/*
 * Subclasses the support library GridLayoutManager without changing its behaviour; each
 * constructor passes its arguments straight to the matching super constructor, including the XML
 * attribute one.
 */
package com.oe.platform.android.widget.replace;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's GridLayoutManager, used in place of the support library's.
 */
public class GridLayoutManager extends android.support.v7.widget.GridLayoutManager {

    public GridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public GridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public GridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
