/*
 * Easing curve built from two exponential pieces that meet at input 1/8, where both give e^-1
 * (about 0.368); a rescales the curve so input 1 maps to 1, and b adds any rounding remainder to
 * positive outputs.
 */
package com.scwang.smartrefresh.layout.e;

import android.view.animation.Interpolator;

public class f implements Interpolator {
    private static final float a = 1.0F / a(1.0F);
    private static final float b = 1.0F - a * a(1.0F);

    private static float a(float input) {
        float scaled = input * 8.0F;
        return scaled < 1.0F ? scaled - (1.0F - (float) Math.exp(-scaled))
                : (1.0F - (float) Math.exp(1.0F - scaled)) * 0.63212055F + 0.36787945F;
    }

    @Override
    public float getInterpolation(float input) {
        float value = a * a(input);
        return value > 0.0F ? value + b : value;
    }
}
