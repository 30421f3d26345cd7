// Stands for AVLoadingIndicatorView (com.wang.avi.AVLoadingIndicatorView): a loading indicator, here three balls
// pulsing in turn in the indicator colour while the view is shown.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xffffffff);
    }

    public void setIndicatorColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = Math.min(getWidth() / 6f, getHeight() / 2f);
        long phase = SystemClock.uptimeMillis() % 750;
        for (int i = 0; i < 3; i++) {
            // each ball is largest a third of a cycle after the one before
            float t = ((phase + 750 - i * 250) % 750) / 750f;
            float scale = 0.4f + 0.6f * (float) Math.abs(Math.cos(Math.PI * t));
            canvas.drawCircle(getWidth() / 6f * (2 * i + 1), getHeight() / 2f, r * scale, paint);
        }
        if (getVisibility() == VISIBLE) postInvalidateOnAnimation();
    }
}
