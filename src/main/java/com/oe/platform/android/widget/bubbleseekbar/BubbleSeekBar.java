package com.oe.platform.android.widget.bubbleseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.SeekBar;

/**
 * A seek bar (0..100) that shows its value in a bubble above the thumb while it is dragged, and
 * reports changes, the finger lifting and the value settling.
 */
public class BubbleSeekBar extends SeekBar {

    public interface OnProgressChangedListener {
        void onProgressChanged(int progress, float progressFloat);

        void onProgressTouchUp(int progress, float progressFloat);

        void onProgressSettled(int progress, float progressFloat);
    }

    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float bubbleRadius;
    private OnProgressChangedListener progressListener;
    private boolean dragging = false;
    private boolean quiet = false;
    private int[] location = new int[2];

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
        bubbleRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
        bubblePaint.setColor(0xff3f51b5);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(bubbleRadius * 0.9f);
        // room for the bubble above the bar
        setPadding(getPaddingLeft(), getPaddingTop() + (int) (bubbleRadius * 2), getPaddingRight(), getPaddingBottom());
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progressListener != null && !quiet) {
                    progressListener.onProgressChanged(progress, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                dragging = true;
                invalidate();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                dragging = false;
                invalidate();
                if (progressListener != null) {
                    progressListener.onProgressTouchUp(getProgress(), getProgress());
                    progressListener.onProgressSettled(getProgress(), getProgress());
                }
            }
        });
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.progressListener = listener;
    }

    /**
     * Shows a progress that the page sets (a position the device reported, or its open/close), which
     * is not passed on to the listener as a change; setProgress(int) is.
     */
    @Override
    public synchronized void setProgress(int progress, boolean animate) {
        quiet = true;
        super.setProgress(progress, animate);
        quiet = false;
    }

    /**
     * Called when a scrolling parent moves this bar: the bubble is placed from the bar's position
     * on screen, which is read again here.
     */
    public void correctOffsetOnScroll() {
        getLocationOnScreen(location);
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!dragging) {
            return;
        }
        Rect thumb = getThumb() != null ? getThumb().getBounds() : null;
        float cx = thumb != null ? getPaddingLeft() - getThumbOffset() + thumb.exactCenterX()
                : getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) * getProgress() / (float) getMax();
        float cy = bubbleRadius;
        canvas.drawCircle(cx, cy, bubbleRadius, bubblePaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        canvas.drawText(String.valueOf(getProgress()), cx, cy - (fm.ascent + fm.descent) / 2, textPaint);
    }
}
