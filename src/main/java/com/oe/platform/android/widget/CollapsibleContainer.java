package com.oe.platform.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A vertical strip that pages fill with messages (through a LayoutListener) and empty again.
 */
public class CollapsibleContainer extends LinearLayout {

    /** Fills the strip. */
    public interface LayoutListener {
        void onLayout(LinearLayout layout);
    }

    public CollapsibleContainer(Context context) {
        this(context, null);
    }

    public CollapsibleContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Drops the strip's views when the page's view goes. */
    public void release() {
        removeAllViews();
    }
}
