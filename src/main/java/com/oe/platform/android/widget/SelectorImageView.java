/*
 * Gives press feedback by dropping the view to half opacity on touch-down when a click listener is
 * attached, and restoring full opacity on any other touch action, moves included; every event
 * still reaches the image view's normal handling.
 */
package com.oe.platform.android.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SelectorImageView extends AppCompatImageView {
    public SelectorImageView(Context context) {
        this(context, null);
    }

    public SelectorImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectorImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (this.hasOnClickListeners()) {
                this.setAlpha(0.5f);
            }
        } else {
            this.setAlpha(1.0f);
            this.invalidate();
        }

        return super.onTouchEvent(event);
    }
}
