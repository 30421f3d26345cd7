/*
 * Draws the image, then, while an animator made by startRipple exists, three stroked circles whose
 * radii follow a shared phase running from 0 to 1 every 2 s. Detaching cancels and drops the
 * animator, which also stops the rings, and a later startRipple creates a new one.
 */
package com.oe.platform.android.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.oe.platform.android.util.ThemeUtils;

/**
 * An image with rings that spread out from its centre and fade while startRipple has them running
 * (the waiting mark of the load-user-data page).
 */
public class RippleImageView extends ImageView {
    private static final int RINGS = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float phase;

    public RippleImageView(Context context) {
        this(context, null);
    }

    public RippleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** Starts the rings; each one takes 2 s from the centre to the edge. */
    public void startRipple() {
        // A second call while running is ignored, so only one animator updates phase.
        if (animator != null) return;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(2000L);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(a -> {
            phase = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no animator only the image is drawn.
        if (animator == null) return;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float max = Math.min(cx, cy);
        paint.setColor(ThemeUtils.getThemeColor());
        for (int i = 0; i < RINGS; i++) {
            // Rings are spaced a third of a cycle apart: at phase 0.5 they sit at 0.5, 0.83 and
            // 0.17 of the radius, each fading to transparent as it reaches the edge.
            float f = (phase + (float) i / RINGS) % 1f;
            paint.setAlpha((int) (255 * (1f - f)));
            canvas.drawCircle(cx, cy, max * f, paint);
        }
    }
}
