/*
 * Tints each drawable the view is given, choosing the first available source among a per-view
 * generator, a per-view color, a shared default generator and a shared default color.
 * Integer.MAX_VALUE marks a color as unset, so that exact value cannot serve as a tint. Every
 * change to a source re-sends the current drawable through setImageDrawable, where the tint is
 * actually applied.
 */
package com.oe.platform.android.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.oe.platform.android.R;

public class TImageView extends AppCompatImageView {
    private static String TAG = TintImageView.class.getSimpleName();

    /**
     * Static and shared by every instance; the two setters below keep at most one of them set, and
     * views already showing an image pick up a change only on their next setImageDrawable.
     */
    private static TintColorGenerator defaultGenerator = null;
    private static int defaultTintColor = Integer.MAX_VALUE;

    private int tintColor = Integer.MAX_VALUE;
    private boolean tintEnabled = true;

    private TintColorGenerator tintGenerator;

    public TImageView(Context context) {
        this(context, null);
    }

    public TImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TintImageView, defStyleAttr, 0);
        tintColor = array.getColor(1, Integer.MAX_VALUE);
        array.recycle();
        // Re-applies any drawable the superclass already holds, so the XML color read above takes
        // effect.
        if (tintColor != Integer.MAX_VALUE || defaultGenerator != null || defaultTintColor != Integer.MAX_VALUE) {
            refreshTint();
        }
    }

    private void refreshTint() {
        if (this.getDrawable() != null) {
            setImageDrawable(this.getDrawable());
        }

        invalidate();
    }

    public static void setDefaultTintColor(int tintColor) {
        defaultTintColor = tintColor;
        defaultGenerator = null;
    }

    public static void setDefaultTintColorGenerator(TintColorGenerator generator) {
        defaultGenerator = generator;
        defaultTintColor = Integer.MAX_VALUE;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (drawable == null) {
            super.setImageDrawable(null);
            return;
        }

        // Mutating first keeps the tint from spreading to other users of the same drawable
        // resource.
        drawable = drawable.mutate();

        if ((tintGenerator != null || tintColor != Integer.MAX_VALUE || defaultGenerator != null || defaultTintColor != Integer.MAX_VALUE) && tintEnabled) {
            drawable = DrawableCompat.wrap(drawable);
            if (tintGenerator == null) {
                //  Create by tintColor
                if (tintColor != Integer.MAX_VALUE) {
                    DrawableCompat.setTint(drawable, tintColor);
                }
                //  Create by defaultGenerator
                else if (defaultGenerator != null) {
                    DrawableCompat.setTintList(drawable, defaultGenerator.generateTintColor());
                }
                //  Create by defaultTintColor
                else {
                    DrawableCompat.setTint(drawable, defaultTintColor);
                }
            } else {
                DrawableCompat.setTintList(drawable, tintGenerator.generateTintColor());
            }
        } else if (!tintEnabled) {
            DrawableCompat.setTintList(drawable, null);
        }

        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        // A resource id of 0 clears the image.
        setImageDrawable(resId != 0 ? getResources().getDrawable(resId) : null);
    }

    /**
     * Turning tinting off re-sends the drawable through setImageDrawable, which clears its tint
     * list.
     */
    public void setTint(boolean enabled) {
        tintEnabled = enabled;
        refreshTint();
    }

    /**
     * Picking a color drops any generator and turns tinting back on.
     */
    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
        tintGenerator = null;
        tintEnabled = true;
        refreshTint();
    }

    public void setTintColorGenerator(TintColorGenerator tintGenerator) {
        this.tintGenerator = tintGenerator;
        tintColor = Integer.MAX_VALUE;
        tintEnabled = true;
        refreshTint();
    }

    public interface TintColorGenerator {
        ColorStateList generateTintColor();
    }
}
