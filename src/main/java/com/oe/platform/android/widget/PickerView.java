/*
 * Keeps a list of texts and a selected index. onDraw lays out rows around the selection, shifted
 * by the drag offset, and onTouchEvent turns finger movement into that offset, moving the
 * selection each time the offset passes half a row. Indexes wrap modulo the list size in both
 * drawing and dragging. The listener hears the selection on release or cancel and from
 * setSelected, but not during a drag.
 */
package com.oe.platform.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of texts: the selected one is drawn large in the middle, its neighbours smaller and
 * fainter above and below; dragging up or down turns the wheel (it wraps round), and on release
 * the nearest text is selected and reported.
 */
public class PickerView extends View {

    public interface onSelectListener {
        void onSelect(String text);
    }

    private final List<String> data = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float maxTextSize;
    private final float minTextSize;
    private int selected = 0;
    private float offset = 0f;     // how far the wheel is dragged from the selected text, px
    private float lastY;
    private onSelectListener selectListener;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, getResources().getDisplayMetrics());
        minTextSize = maxTextSize / 2;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.DKGRAY);
    }

    public void setData(List<String> list) {
        data.clear();
        data.addAll(list);
        // Keeps the old selection when it still fits the new list, else clamps it to the last
        // item: selected 5 with a 3-item list becomes 2. An empty list resets it to 0, which
        // onDraw and getSelectedText guard by checking for emptiness; the listener is not told.
        selected = data.isEmpty() ? 0 : Math.min(selected, data.size() - 1);
        invalidate();
    }

    public void setOnSelectListener(onSelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * An out-of-range index is ignored silently; a valid one also drops any drag offset and
     * notifies the listener, even when the index did not change.
     */
    public void setSelected(int index) {
        if (index < 0 || index >= data.size()) {
            return;
        }
        selected = index;
        offset = 0;
        invalidate();
        notifySelected();
    }

    public String getSelectedText() {
        return data.isEmpty() ? null : data.get(selected);
    }

    private void notifySelected() {
        if (selectListener != null && !data.isEmpty()) {
            selectListener.onSelect(data.get(selected));
        }
    }

    private float rowHeight() {
        // Row spacing is 1.6 times the largest text size; both onDraw and the drag thresholds in
        // onTouchEvent use it, so changing it changes both.
        return maxTextSize * 1.6f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data.isEmpty()) {
            return;
        }
        float centreY = getHeight() / 2f;
        float half = getHeight() / 2f;
        // Enough rows to fill half the height, plus one so a partly visible row at the edge is
        // still drawn: height 300 px with 60 px rows gives (int) 2.5 + 1 = 3 rows each side.
        int rows = (int) (half / rowHeight()) + 1;
        for (int i = -rows; i <= rows; i++) {
            // The second modulo makes negative sums wrap: with 5 texts, selected 0 and i = -2
            // gives ((-2 % 5) + 5) % 5 = 3.
            int index = ((selected + i) % data.size() + data.size()) % data.size();
            float y = centreY + i * rowHeight() + offset;
            // Scale falls linearly from 1 at the centre to 0 at the top or bottom edge, setting
            // the size between min and max and the alpha between 80 and 255.
            float scale = Math.max(0f, 1f - Math.abs(y - centreY) / half);
            paint.setTextSize(minTextSize + (maxTextSize - minTextSize) * scale);
            paint.setAlpha((int) (80 + 175 * scale));
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Subtracting the average of ascent and descent centres the glyphs vertically on y,
            // instead of putting the baseline there.
            canvas.drawText(data.get(index), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Offset accumulates the movement since the last event. The loops below keep it
                // within half a row by stepping the selection, so a fast drag can step several
                // times: with 60 px rows, offset 100 steps back twice and ends at -20.
                offset += event.getY() - lastY;
                lastY = event.getY();
                // a full row dragged down shows the previous text, up the next
                while (offset > rowHeight() / 2) {
                    offset -= rowHeight();
                    selected = (selected - 1 + data.size()) % data.size();
                }
                while (offset < -rowHeight() / 2) {
                    offset += rowHeight();
                    selected = (selected + 1) % data.size();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps to the nearest text by dropping the leftover offset, which is under half a
                // row, so the listener hears once per gesture.
                offset = 0;
                invalidate();
                notifySelected();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
