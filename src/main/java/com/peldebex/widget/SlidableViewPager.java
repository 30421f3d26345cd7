/*
 * ViewPager whose touch handling is switched by one flag, off by default: while off it neither
 * intercepts nor handles touches, so pages cannot be swiped and children still receive their
 * events.
 */
package com.peldebex.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SlidableViewPager extends ViewPager {
    private boolean slide=false;
    public SlidableViewPager(Context context) {
        super(context);
    }

    public SlidableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The short-circuit keeps ViewPager from seeing any event while disabled.
        return slide && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return slide && super.onTouchEvent(ev);
    }

    public void setSlide(boolean slide) {
        this.slide = slide;
    }
}
