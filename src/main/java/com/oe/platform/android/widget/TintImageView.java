/*
 * Press-dimming image view that tints each drawable it receives, taking the first available source
 * among a per-view generator, a per-view color, a shared default generator and a shared default
 * color, with Integer.MAX_VALUE meaning an unset color. Tint sources and the enabled flag come
 * from XML or the setters, and each change re-sends the current drawable through setImageDrawable,
 * where the tint is applied. Becoming visible re-applies the tint too.
 */
package com.oe.platform.android.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.view.View;

import com.oe.platform.android.R;

public class TintImageView extends SelectorImageView {
    private static String TAG = "TintImageView";

    /**
     * Static and shared across instances; each setter clears the other, and existing views apply a
     * change only when they next refresh.
     */
    private static TintColorGenerator defaultGenerator;
    private static int defaultTintColor = Integer.MAX_VALUE;

    private int tintColor = Integer.MAX_VALUE;
    private boolean tintEnabled = true;

    private TintColorGenerator tintGenerator;

    public TintImageView(Context context) {
        this(context, null);
    }

    public TintImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TintImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TintImageView, defStyleAttr, 0);
        int count = array.getIndexCount();
        // Only attributes actually present are visited, so absent ones keep the field defaults.
        // The attribute read into tintEnabled enables tinting only when its integer value is 0.
        for (int i = 0; i < count; i++) {
            int attr = array.getIndex(i);
            switch (attr) {
                case 0:
                    tintEnabled = (array.getInt(attr, 0) == 0);
                    break;
                case 1:
                    tintColor = array.getColor(attr, Integer.MAX_VALUE);
                    break;
                default:
                    break;
            }
        }

        array.recycle();
        // The image set from XML is tinted at construction only when tinting is enabled.
        if (tintEnabled) {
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
        // Mutating keeps the tint off other users of the same drawable resource.
        drawable = drawable.mutate();

        // With tinting disabled the drawable passes through untouched, so any tint it carries
        // stays; setTint(false) clears that tint itself.
        boolean coloringNeeded = ((tintGenerator != null || tintColor != Integer.MAX_VALUE || defaultGenerator != null || defaultTintColor != Integer.MAX_VALUE) && tintEnabled);

        if (coloringNeeded) {
            drawable = DrawableCompat.wrap(drawable);
            if (tintGenerator == null) {
                // Create by tintColor
                if (tintColor != Integer.MAX_VALUE) {
                    DrawableCompat.setTint(drawable, tintColor);
                }
                // Create by defaultGenerator
                else if (defaultGenerator != null) {
                    DrawableCompat.setTintList(drawable, defaultGenerator.generateTintColor());
                }
                // Create by defaultTintColor
                else {
                    DrawableCompat.setTint(drawable, defaultTintColor);
                }
            } else {
                DrawableCompat.setTintList(drawable, tintGenerator.generateTintColor());
            }
        }

        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        // A resource id of 0 clears the image.
        setImageDrawable(resId == 0 ? null : getResources().getDrawable(resId));
    }

    public void setTint(boolean enabled) {
        tintEnabled = enabled;
        // The tint list is cleared before refreshing because setImageDrawable leaves an existing
        // tint in place when tinting is off.
        if (!enabled && this.getDrawable() != null) {
            DrawableCompat.setTintList(this.getDrawable(), null);
        }
        refreshTint();
    }

    /**
     * Choosing a color drops any generator and turns tinting back on, undoing an earlier
     * setTint(false).
     */
    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
        tintGenerator = null;
        tintEnabled = true;
        refreshTint();
    }

    public void setTintColorGenerator(TintColorGenerator tintGenerator) {
        this.tintGenerator = tintGenerator;
        this.tintColor = Integer.MAX_VALUE;
        tintEnabled = true;
        refreshTint();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE && tintEnabled) {
            refreshTint();
        }
    }

    public interface TintColorGenerator {
        ColorStateList generateTintColor();
    }
}
