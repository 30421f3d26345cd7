// Stands for MPAndroidChart (com.github.mikephil.charting), a small replacement with only what RhythmChartFragment uses:
// a plain View that draws its lines against a left and a right axis, and reports a tapped point. The whole data
// range is always in view (no zoom), so dragging and scaling settings are only kept.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.DataAccess;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class LineChart extends View {
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private LineData data;
    private OnChartValueSelectedListener selectedListener;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom = false;
    private boolean drawGridBackground = false;
    private boolean highlightPerDrag = true;
    private float dragDecelerationFrictionCoef = 0.9f;
    private Highlight highlight;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectedListener = listener;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /**
     * This stub stores the drag, friction, scale, pinch and highlight-per-drag settings but never
     * reads them. In MPAndroidChart they control panning, fling deceleration, zooming and
     * highlighting while dragging.
     */
    public void setDragDecelerationFrictionCoef(float coef) {
        dragDecelerationFrictionCoef = coef;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        highlightPerDrag = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setData(LineData data) {
        this.data = data;
        highlight = null;
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE;
        float[] lMinMax = {Float.MAX_VALUE, -Float.MAX_VALUE}, rMinMax = {Float.MAX_VALUE, -Float.MAX_VALUE};
        for (int i = 0; data != null && data.getDataSetByIndex(i) != null; i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            float[] mm = set.getAxisDependency() == YAxis.AxisDependency.LEFT ? lMinMax : rMinMax;
            for (Entry e : DataAccess.entries(set)) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                mm[0] = Math.min(mm[0], e.getY());
                mm[1] = Math.max(mm[1], e.getY());
            }
        }
        if (xMin > xMax) { xMin = 0f; xMax = 0f; }
        if (lMinMax[0] > lMinMax[1]) { lMinMax[0] = 0f; lMinMax[1] = 0f; }
        if (rMinMax[0] > rMinMax[1]) { rMinMax[0] = 0f; rMinMax[1] = 0f; }
        xAxis.calculate(xMin, xMax);
        axisLeft.calculate(lMinMax[0], lMinMax[1]);
        axisRight.calculate(rMinMax[0], rMinMax[1]);
    }

    public LineData getData() {
        return data;
    }

    /**
     * Marks the point at x / y (read on the given axis). The whole range is already in view, so the view does not
     * move, as the library also keeps an unzoomed chart in place.
     */
    public void centerViewToAnimated(float x, float y, YAxis.AxisDependency axis, long duration) {
        // MPAndroidChart's own call only moves the viewport and draws no highlight. Here the mark
        // is tied to the first data set on the given axis, or set 0 if no set uses that axis.
        int index = 0;
        for (int i = 0; data != null && data.getDataSetByIndex(i) != null; i++) {
            if (data.getDataSetByIndex(i).getAxisDependency() == axis) { index = i; break; }
        }
        highlight = new Highlight(x, y, index);
        invalidate();
    }

    private float offset() {
        return 24f * getResources().getDisplayMetrics().density;
    }

    private float toPxX(float x) {
        float o = offset();
        return o + (x - xAxis.mAxisMinimum) / (xAxis.mAxisMaximum - xAxis.mAxisMinimum) * (getWidth() - 2 * o);
    }

    private float toPxY(float y, YAxis axis) {
        float o = offset();
        return getHeight() - o - (y - axis.mAxisMinimum) / (axis.mAxisMaximum - axis.mAxisMinimum) * (getHeight() - 2 * o);
    }

    private YAxis axisOf(ILineDataSet set) {
        return set.getAxisDependency() == YAxis.AxisDependency.LEFT ? axisLeft : axisRight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float o = offset();
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(o, o, getWidth() - o, getHeight() - o, paint);
        }
        drawAxis(canvas, axisLeft, true);
        drawAxis(canvas, axisRight, false);
        paint.setTextSize(xAxis.textSizePx(getResources()));
        paint.setColor(xAxis.textColorValue());
        paint.setStyle(Paint.Style.FILL);
        for (int i = (int) Math.ceil(xAxis.mAxisMinimum); i <= xAxis.mAxisMaximum; i += Math.max(1, (int) ((xAxis.mAxisMaximum - xAxis.mAxisMinimum) / 6))) {
            canvas.drawText(String.valueOf(i), toPxX(i) - paint.getTextSize() / 3, getHeight() - o / 4, paint);
        }
        for (int i = 0; data != null && data.getDataSetByIndex(i) != null; i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            YAxis axis = axisOf(set);
            path.reset();
            boolean first = true;
            for (Entry e : DataAccess.entries(set)) {
                if (first) path.moveTo(toPxX(e.getX()), toPxY(e.getY(), axis));
                else path.lineTo(toPxX(e.getX()), toPxY(e.getY(), axis));
                first = false;
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(DataAccess.color(set));
            paint.setStrokeWidth(DataAccess.lineWidth(set) * getResources().getDisplayMetrics().density);
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(DataAccess.circleColor(set));
            float r = DataAccess.circleRadius(set) * getResources().getDisplayMetrics().density;
            for (Entry e : DataAccess.entries(set)) canvas.drawCircle(toPxX(e.getX()), toPxY(e.getY(), axis), r, paint);
        }
        if (highlight != null && data != null && data.getDataSetByIndex(highlight.getDataSetIndex()) != null) {
            ILineDataSet set = data.getDataSetByIndex(highlight.getDataSetIndex());
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(getResources().getDisplayMetrics().density);
            paint.setColor(DataAccess.highLightColor(set));
            float px = toPxX(highlight.getX()), py = toPxY(highlight.getY(), axisOf(set));
            canvas.drawLine(px, o, px, getHeight() - o, paint);
            canvas.drawLine(o, py, getWidth() - o, py, paint);
        }
    }

    private void drawAxis(Canvas canvas, YAxis axis, boolean left) {
        float o = offset();
        float step = (axis.mAxisMaximum - axis.mAxisMinimum) / 5f;
        paint.setTextSize(axis.textSizePx(getResources()));
        for (int i = 0; i <= 5; i++) {
            float v = axis.mAxisMinimum + step * i;
            float py = toPxY(v, axis);
            if (axis.gridLines()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(1f);
                paint.setColor(Color.GRAY);
                canvas.drawLine(o, py, getWidth() - o, py, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(axis.textColorValue());
            String label = String.valueOf(Math.round(v));
            canvas.drawText(label, left ? 2f : getWidth() - o + 2f, py, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // the nearest point within 24 dp of the tap
            float best = 24f * getResources().getDisplayMetrics().density;
            Entry hit = null;
            int hitSet = -1;
            for (int i = 0; data.getDataSetByIndex(i) != null; i++) {
                ILineDataSet set = data.getDataSetByIndex(i);
                for (Entry e : DataAccess.entries(set)) {
                    float d = (float) Math.hypot(toPxX(e.getX()) - event.getX(), toPxY(e.getY(), axisOf(set)) - event.getY());
                    if (d < best) { best = d; hit = e; hitSet = i; }
                }
            }
            if (hit != null) {
                highlight = new Highlight(hit.getX(), hit.getY(), hitSet);
                invalidate();
                if (selectedListener != null) selectedListener.onValueSelected(hit, highlight);
            } else {
                highlight = null;
                invalidate();
                if (selectedListener != null) selectedListener.onNothingSelected();
            }
        }
        return true;
    }
}
