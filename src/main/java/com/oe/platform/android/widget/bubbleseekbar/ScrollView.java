package com.oe.platform.android.widget.bubbleseekbar;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A ScrollView that tells a listener each time it scrolls (the seek bars inside it move their
 * bubbles then).
 */
public class ScrollView extends android.widget.ScrollView {

    public interface OnScrollListener {
        void onScrollChanged(int x, int y, int oldX, int oldY);
    }

    private OnScrollListener scrollListener;

    public ScrollView(Context context) {
        super(context);
    }

    public ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(x, y, oldX, oldY);
        }
    }
}
