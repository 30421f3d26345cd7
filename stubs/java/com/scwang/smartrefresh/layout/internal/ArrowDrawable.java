// Stands for SmartRefreshLayout 1.x com.scwang.smartrefresh.layout.internal.ArrowDrawable: the downward arrow of
// the classic header, drawn in one colour.
package com.scwang.smartrefresh.layout.internal;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class ArrowDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public ArrowDrawable() {
        paint.setColor(0xffaaaaaa);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float w = b.width(), h = b.height(), cx = b.left + w / 2f, line = Math.max(1f, w / 15f);
        path.reset();
        // the shaft, then the head pointing down
        path.addRect(cx - line, b.top, cx + line, b.bottom - line * 2, Path.Direction.CW);
        path.moveTo(b.left + w * 0.15f, b.top + h * 0.55f);
        path.lineTo(cx, b.bottom);
        path.lineTo(b.right - w * 0.15f, b.top + h * 0.55f);
        path.close();
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        paint.setColorFilter(filter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
