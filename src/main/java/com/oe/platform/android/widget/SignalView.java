/*
 * Draws a signal-strength meter of lineNum rounded bars that grow taller from left to right,
 * coloring the leading bars in proportion to signal over max. Size is cached in onMeasure, and
 * each setter stores a value and requests a redraw.
 */
package com.oe.platform.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.oe.platform.android.R;

public class SignalView extends View {
    private int lineNum;
    private int max;
    private int min;
    private int defaultColor;
    private int signalColor;
    private int signal;
    /**
     * Copied from the measured size, so both stay 0 until the first measure pass.
     */
    private int width;
    private int height;

    private Paint paint;
    private RectF rectF;

    public SignalView(Context context) {
        this(context, null);
    }

    public SignalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignalView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);

        TypedArray array = context.obtainStyledAttributes(attributeSet, R.styleable.SignalView, defStyleAttr, 0);
        lineNum = array.getInteger(1, 3);
        max = array.getInteger(2, 100);
        signal = array.getInteger(4, 0);
        defaultColor = array.getColor(0, 0xFFCCCCCC);
        signalColor = array.getColor(5, 0XFFFF0000);
        array.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        rectF = new RectF();
    }

    public int getDefaultColor() {
        return defaultColor;
    }

    public int getLineNum() {
        return lineNum;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    public Paint getPaint() {
        return paint;
    }

    public RectF getRectF() {
        return rectF;
    }

    public int getSignal() {
        return signal;
    }

    public int getSignalColor() {
        return signalColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The width is split into lineNum*3-2 equal units: each bar is one unit wide and followed
        // by a two-unit space, with none after the last. With lineNum 3 and width 70 there are 7
        // units of 10, and bars start at 0, 30 and 60.
        int line = lineNum * 3 - 2;
        float gap = width / line;
        // Half the bar width as corner radius rounds the bar ends fully.
        float radius = gap * 0.5f;
        float ratio = signal * 1.0f / max;

        // A float counter keeps i / lineNum from being integer division.
        for (float i = 1; i <= lineNum; i += 1) {
            rectF.left = 3 * (i - 1) * gap;
            // Bar i reaches i/lineNum of the height, so the last bar is full height.
            rectF.top = height - (i / lineNum) * height;
            rectF.right = rectF.left + gap;
            rectF.bottom = height;

            // A bar is lit when its lower fraction (i-1)/lineNum lies below the ratio: signal 40
            // of max 100 gives 0.4, lighting bars 1 (0) and 2 (0.33) but not 3 (0.67). A zero or
            // negative ratio leaves every bar unlit.
            if (0 < ratio && (i - 1) / lineNum < ratio) {
                paint.setColor(signalColor);
            } else {
                paint.setColor(defaultColor);
            }

            canvas.drawRoundRect(rectF, radius, radius, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    public void setDefaultColor(int defaultColor) {
        this.defaultColor = defaultColor;
        invalidate();
    }

    public void setLineNum(int lineNum) {
        this.lineNum = lineNum;
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setMin(int min) {
        this.min = min;
        invalidate();
    }

    /**
     * onDraw writes into rectF and draws with paint, so neither replacement may be null.
     */
    public void setPaint(Paint paint) {
        this.paint = paint;
        invalidate();
    }

    public void setRectF(RectF rectF) {
        this.rectF = rectF;
        invalidate();
    }

    public void setSignal(int signal) {
        this.signal = signal;
        invalidate();
    }

    public void setSignalColor(int signalColor) {
        this.signalColor = signalColor;
        invalidate();
    }
}
