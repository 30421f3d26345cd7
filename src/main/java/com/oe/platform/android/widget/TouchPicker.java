/*
 * A FrameLayout holding a full-size image of the colour bar, with the ring drawn over it in
 * dispatchDraw. Each touch event first runs through track, which turns the finger position into
 * hPercent and vPercent clamped to 0..1, and only then reaches the listener. Down and move events
 * report onPress then onMove. Up and cancel report onMove then onRelease, so the listener has the
 * final position before the release.
 */
package com.oe.platform.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A touch pad over a colour bar: the horizontal position of a touch picks along the bar (hue or
 * colour temperature) and the vertical one the brightness, bottom 0 to top 1. A ring marks the
 * touched point.
 */
public class TouchPicker extends FrameLayout {

    public interface PickerListener {
        void onRelease();

        void onPress(float hPercent, float vPercent);

        void onMove(float hPercent, float vPercent, MotionEvent event);
    }

    private final ImageView colorBar;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float ringRadius;
    private PickerListener listener;
    /**
     * The starting values put the ring at the top centre: the middle of the bar at full
     * brightness.
     */
    private float hPercent = 0.5f;
    private float vPercent = 1f;
    private boolean slideDisabled = false;
    private boolean touchVisible = true;

    public TouchPicker(Context context) {
        this(context, null);
    }

    public TouchPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        colorBar = new ImageView(context);
        colorBar.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(colorBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The ring radius is 12 dp and the stroke a quarter of it, e.g. 36 px and 9 px at density
        // 3.
        ringRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringRadius / 4);
        ringPaint.setColor(Color.WHITE);
    }

    /**
     * Takes a PickerListener, so it overloads rather than replaces View.setOnTouchListener.
     */
    public void setOnTouchListener(PickerListener listener) {
        this.listener = listener;
    }

    public void setColorBarResource(int resId) {
        colorBar.setImageResource(resId);
    }

    public void setColorBarVisibility(int visibility) {
        colorBar.setVisibility(visibility);
    }

    /** While disabled, touches change only the vertical position. */
    public void setSlideDisabled(boolean disabled) {
        this.slideDisabled = disabled;
    }

    public void setTouchVisible(boolean visible) {
        this.touchVisible = visible;
        invalidate();
    }

    public float getHPercent() {
        return hPercent;
    }

    public float getVPercent() {
        return vPercent;
    }

    private void track(MotionEvent event) {
        // With slide disabled, the horizontal value stays as it was. A zero size skips that axis,
        // so there is no division by zero.
        if (getWidth() > 0 && !slideDisabled) {
            hPercent = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
        }
        if (getHeight() > 0) {
            // Y is flipped so the top is 1: at height 400, a touch at y = 100 gives 1 - 0.25 =
            // 0.75. Touches past the edges clamp to 0 or 1.
            vPercent = Math.max(0f, Math.min(1f, 1f - event.getY() / getHeight()));
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from stealing the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                track(event);
                if (listener != null) {
                    listener.onPress(hPercent, vPercent);
                    listener.onMove(hPercent, vPercent, event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                track(event);
                if (listener != null) {
                    listener.onPress(hPercent, vPercent);
                    listener.onMove(hPercent, vPercent, event);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The lift point is tracked too, so the last values reported match where the
                // finger left.
                track(event);
                if (listener != null) {
                    listener.onMove(hPercent, vPercent, event);
                    listener.onRelease();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (touchVisible) {
            // Maps the stored fractions back to pixels, reversing the flip used in track.
            canvas.drawCircle(hPercent * getWidth(), (1f - vPercent) * getHeight(), ringRadius, ringPaint);
        }
    }
}
