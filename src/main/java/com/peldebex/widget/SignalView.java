/*
 * Signal-strength meter that draws lineNum bars of rising height across the view. Bars light in
 * signalColor from the left in proportion to signal/maxSignal and use defaultColor otherwise.
 * onMeasure caches the measured size, and onDraw reuses one Paint and one RectF, recolouring and
 * repositioning them for each bar. Every setter stores its value and invalidates, so the bars
 * redraw on the next frame.
 */
package com.peldebex.widget;

import com.oe.platform.android.main.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class SignalView extends View {
    private Paint paint;
    private int lineNum;
    private int defaultColor;
    private int signalColor;
    private RectF bounds;
    private int min;
    private int maxSignal;
    private int signal;
    /**
     * Cached by onMeasure; onDraw uses these rather than reading the current size.
     */
    private int width;
    private int height;

    public SignalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.SignalView, defStyleAttr, 0);
        lineNum = t.getInteger(R.styleable.SignalView_lineNum, 3);
        maxSignal = t.getInteger(R.styleable.SignalView_maxSignal, 100);
        signal = t.getInteger(R.styleable.SignalView_signal, 0);
        defaultColor = t.getColor(R.styleable.SignalView_defaultColor, Color.LTGRAY);
        signalColor = t.getColor(R.styleable.SignalView_signalColor, Color.RED);
        t.recycle();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        bounds = new RectF();
    }

    public int getDefaultColor() {
        return defaultColor;
    }
    public int getLineNum() {
        return lineNum;
    }
    public int getMax() {
        return maxSignal;
    }
    public int getMin() {
        return min;
    }
    public Paint getPaint() {
        return paint;
    }
    public RectF getRectF() {
        return bounds;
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
        // Each bar is one unit wide with a two-unit gap, so n bars span n + 2(n-1) = 3n-2 units. 3
        // bars give 7 units, and a width of 70 puts the bars at x 0, 30 and 60.
        int signalLineNum = lineNum * 3 - 2;//格距个数
        // The integer division runs before the float conversion: a width of 100 over 7 units gives
        // 14, leaving 2 px unused on the right.
        float signalLineWidth = width / signalLineNum;//格距宽
        float signalRadius = signalLineWidth * 0.5f;//圆角半径
        // This is float division, so maxSignal 0 throws nothing: signal 0 gives NaN and lights no
        // bar, while any positive signal gives infinity and lights all bars.
        float signalPercent = signal * 1.0f / maxSignal;//百分比
        for (float lineItem = 1; lineItem <= lineNum; lineItem++) {
            bounds.left = (lineItem - 1) * 3 * signalLineWidth;
            // lineItem is a float, so the division is fractional: 3 bars at height 90 get tops 60,
            // 30 and 0.
            bounds.top = height - (lineItem / lineNum) * height;
            bounds.right = bounds.left + signalLineWidth;
            bounds.bottom = height;
            int color = defaultColor;
            // Bar i lights when (i-1)/lineNum is below the fraction. With 3 bars and signal 50 of
            // 100, the thresholds 0, 0.33 and 0.67 light the first two; a signal of 0 or below
            // lights none.
            if (0 < signalPercent && (lineItem - 1) / lineNum < signalPercent) {
                color = signalColor;
            }
            paint.setColor(color);
            canvas.drawRoundRect(bounds, signalRadius, signalRadius, paint);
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
        this.maxSignal = max;
        invalidate();
    }
    public void setMin(int min) {
        this.min = min;
        invalidate();
    }
    /**
     * onDraw changes this paint's colour and the bounds rectangle's fields on every draw, so
     * objects passed to these setters get modified.
     */
    public void setPaint(Paint paint) {
        this.paint = paint;
        invalidate();
    }
    public void setRectF(RectF bounds) {
        this.bounds = bounds;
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
