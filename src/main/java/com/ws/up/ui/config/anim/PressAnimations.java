package com.ws.up.ui.config.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Press feedback for views: a short scale-up that springs back to the view's normal size.
 */
public class PressAnimations {
    /** Default length of one press, up and back, in milliseconds. */
    public static final long PRESS_DURATION = 200L;

    /**
     * Parameters of a press: the peak scale and a factor on the default duration.
     */
    public static class AnimParams {
        public float scale = 1.02f;
        public float durationScale = 1.0f;

        public AnimParams withScale(float scale) { this.scale = scale; return this; }

        public AnimParams withDurationScale(float durationScale) { this.durationScale = durationScale; return this; }
    }

    /**
     * Builds (not starts) a press animation of the view with the given parameters; the caller starts it.
     */
    public static Animator animate(View view, AnimParams params) {
        if (params == null) params = new AnimParams();
        long half = (long) (PRESS_DURATION * params.durationScale / 2);
        AnimatorSet up = new AnimatorSet();
        up.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, params.scale),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, params.scale));
        up.setDuration(half);
        AnimatorSet back = new AnimatorSet();
        back.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, params.scale, 1f),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, params.scale, 1f));
        back.setDuration(half);
        AnimatorSet press = new AnimatorSet();
        press.playSequentially(up, back);
        return press;
    }

    /** The default press animation of the view. */
    public static Animator animatePress(View view) {
        return animate(view, new AnimParams());
    }
}
