/*
 * Vertical pager whose touch handling is switched by one flag, off by default: while off it
 * neither intercepts nor handles touches, so pages cannot be swiped and children still receive
 * their events.
 */
package com.peldebex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SlidableVerticalViewPager extends VerticalViewPager {
    private boolean slidable=false;
    public SlidableVerticalViewPager(Context context) {
        super(context);
    }
    public SlidableVerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The short-circuit keeps the superclass from seeing any event while disabled.
        return slidable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return slidable && super.onTouchEvent(ev);
    }

    public void setSlide(boolean slide) {
        this.slidable = slide;
    }
}
