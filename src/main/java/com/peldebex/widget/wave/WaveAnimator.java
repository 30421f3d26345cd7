/*
 * Drives WaveView.setWaveShiftRatio through its property name, sweeping 0 to 1 linearly and
 * repeating; since the phase is periodic, 1 looks the same as 0 and the loop has no visible jump.
 */
package com.peldebex.widget.wave;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

/**
 * Moves the waves of a WaveView endlessly, one wave length a second.
 */
public class WaveAnimator {
    private final ObjectAnimator animator;

    public WaveAnimator(WaveView waveView) {
        animator = ObjectAnimator.ofFloat(waveView, "waveShiftRatio", 0f, 1f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
    }

    public void start() {
        // The guard avoids restarting mid-cycle, which would snap the waves back to 0.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    public void stop() {
        animator.cancel();
    }
}
