/*
 * Draws a vertical strip of index letters, each in an equal slice of the view's height, and maps
 * touch positions to those slices. While the finger is down, moving into a new slice updates
 * chosen, redraws it highlighted and reports the letter; lifting or cancelling clears the
 * highlight and reports the release. Drawing and touch both derive the slice from the list's
 * current size, so they stay in step after addLetter inserts.
 */
package com.peldebex.widget.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A column of index letters beside a list: touching or dragging over it reports the letter under
 * the finger, and lifting the finger reports the release.
 */
public class SideBar extends View {

    public interface OnLetterChangeListener {
        void onLetterChanged(String letter);

        void onReleased();
    }

    /**
     * Wrapped in an ArrayList because the list from Arrays.asList is fixed-size and addLetter
     * inserts into it.
     */
    private final List<String> letters = new ArrayList<>(Arrays.asList(
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"));
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnLetterChangeListener listener;
    /**
     * Index of the highlighted letter, or -1 while no finger is down.
     */
    private int chosen = -1;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
        // 11sp converted to pixels, so the letters follow the user's font scale.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    public List<String> getLetters() {
        // This is the live list: changes made through it affect drawing and touch but do not
        // trigger a redraw.
        return letters;
    }

    public void addLetter(String letter, int index) {
        // index follows List.add rules, 0 up to size inclusive, otherwise
        // IndexOutOfBoundsException.
        letters.add(index, letter);
        invalidate();
    }

    public void setOnLetterChangeListener(OnLetterChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.isEmpty()) {
            return;
        }
        float cell = (float) getHeight() / letters.size();
        float x = getWidth() / 2f;
        for (int i = 0; i < letters.size(); i++) {
            paint.setColor(i == chosen ? Color.BLACK : Color.GRAY);
            paint.setFakeBoldText(i == chosen);
            // Centres the glyph in its slice: ascent is negative, so subtracting half of descent
            // plus ascent moves the baseline down by half the text height. With height 520 and 26
            // letters, cell is 20 and letter 0 is centred at y=10.
            float y = cell * i + cell / 2f - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(letters.get(i), x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.isEmpty()) {
            return false;
        }
        // Same slicing as onDraw: y=105 on a 520-high bar with 26 letters gives 105/520*26 = 5.25,
        // index 5 ("F"). The clamp keeps drags above or below the view on the first or last
        // letter.
        int index = (int) (event.getY() / getHeight() * letters.size());
        index = Math.max(0, Math.min(letters.size() - 1, index));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Only a change of slice notifies, so a drag inside one letter reports it once.
                if (index != chosen) {
                    chosen = index;
                    if (listener != null) {
                        listener.onLetterChanged(letters.get(index));
                    }
                    invalidate();
                }
                // Returning true on ACTION_DOWN claims the rest of the gesture for this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                chosen = -1;
                if (listener != null) {
                    listener.onReleased();
                }
                invalidate();
                return true;
        }
        // Other actions, such as extra pointers, fall back to View's default handling.
        return super.onTouchEvent(event);
    }
}
