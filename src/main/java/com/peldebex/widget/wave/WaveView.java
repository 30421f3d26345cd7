/*
 * Draws two filled sine-wave shapes over the lower half of the view, optionally clipped to a
 * centred circle. Each frame, onDraw builds both waves with the shared Path, the behind one first
 * so the front one paints over it, and waveShiftRatio offsets their phase by that fraction of a
 * full period. The geometry is recomputed from the current width and height on every draw.
 */
package com.peldebex.widget.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Water in a square or a circle: two sine waves (one behind, one in front) whose phase moves with
 * waveShiftRatio, so that a WaveAnimator makes them flow.
 */
public class WaveView extends View {

    public enum ShapeType {
        CIRCLE, SQUARE
    }

    /**
     * Fractions of the view height: the mean water line sits at mid-height and the wave swings 5%
     * of the height either way.
     */
    private static final float WATER_LEVEL = 0.5f;
    private static final float AMPLITUDE = 0.05f;

    private final Paint behindPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final Path clip = new Path();
    private ShapeType shapeType = ShapeType.CIRCLE;
    private float waveShiftRatio = 0f;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default colours are translucent white, alpha 0x28 behind and 0x3C in front.
        setWaveColor(0x28FFFFFF, 0x3CFFFFFF);
    }

    public void setShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }

    public void setWaveColor(int behindWaveColor, int frontWaveColor) {
        behindPaint.setColor(behindWaveColor);
        frontPaint.setColor(frontWaveColor);
        invalidate();
    }

    public float getWaveShiftRatio() {
        return waveShiftRatio;
    }

    /** 0..1: how far the waves have moved along one wave length. */
    public void setWaveShiftRatio(float waveShiftRatio) {
        this.waveShiftRatio = waveShiftRatio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // Nothing is drawn before layout; this also keeps drawWave from dividing by a zero width.
        if (w == 0 || h == 0) {
            return;
        }
        canvas.save();
        if (shapeType == ShapeType.CIRCLE) {
            clip.reset();
            // The diameter is the shorter side, so a non-square view gets a centred circle; SQUARE
            // draws over the whole view with no clip.
            clip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
            canvas.clipPath(clip);
        }
        // the wave behind is a quarter length ahead of the one in front
        drawWave(canvas, w, h, waveShiftRatio + 0.25f, behindPaint);
        drawWave(canvas, w, h, waveShiftRatio, frontPaint);
        canvas.restore();
    }

    private void drawWave(Canvas canvas, int w, int h, float shift, Paint paint) {
        float level = h * WATER_LEVEL;
        float amplitude = h * AMPLITUDE;
        // One full sine period spans the view width: w=200 gives omega of about 0.0314 per pixel,
        // and a shift of 0.25 adds pi/2 to the phase.
        double omega = 2 * Math.PI / w;
        path.reset();
        // The path starts at the bottom-left corner, traces the wave left to right one pixel at a
        // time, and closes back along the bottom edge, so the fill covers everything below the
        // wave.
        path.moveTo(0, h);
        for (int x = 0; x <= w; x++) {
            float y = level + (float) (amplitude * Math.sin(omega * x + 2 * Math.PI * shift));
            path.lineTo(x, y);
        }
        path.lineTo(w, h);
        path.close();
        canvas.drawPath(path, paint);
    }
}
