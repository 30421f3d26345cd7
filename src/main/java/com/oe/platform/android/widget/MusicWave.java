package com.oe.platform.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.dalvetec.utils.Util;

/**
 * A row of bars rising and falling like a music level meter, drawn in the colour the music rhythm
 * last produced.
 */
public class MusicWave extends View {
    private static final int BARS = 7;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MusicWave(Context context) {
        this(context, null);
    }

    public MusicWave(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xffffffff);
    }

    public void setColor(Util.UIColor color) {
        paint.setColor(color.toArgb());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        float slot = (float) w / BARS;
        float barWidth = slot * 0.6f;
        double t = SystemClock.uptimeMillis() / 1000.0;
        for (int i = 0; i < BARS; i++) {
            // each bar on its own phase, between a fifth and the full height
            double level = 0.6 + 0.4 * Math.sin(t * 4 + i * 1.3);
            float barHeight = (float) (h * Math.max(0.2, level));
            float left = i * slot + (slot - barWidth) / 2;
            canvas.drawRect(left, h - barHeight, left + barWidth, h, paint);
        }
        if (isShown()) {
            postInvalidateDelayed(50);
        }
    }
}
