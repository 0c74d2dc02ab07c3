package com.torvabex.app.protectedtools.Animation;

import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;

/**
 * Starts the property animations of the boom menu.
 */
public class AnimationManager {

    /**
     * Animates an int property through the given values. The evaluator decides the ints in
     * between.
     */
    public static ObjectAnimator animate(Object target, String property, long delay, long duration, TypeEvaluator evaluator, AnimatorListenerAdapter listener, int[] values) {
        ObjectAnimator animator = ObjectAnimator.ofInt(target, property, values);
        animator.setEvaluator(evaluator);
        return start(animator, delay, duration, listener);
    }

    public static ObjectAnimator animate(Object target, String property, long delay, long duration, AnimatorListenerAdapter listener, float[] values) {
        return start(ObjectAnimator.ofFloat(target, property, values), delay, duration, listener);
    }

    /**
     * Positions along the way from (x0, y0) to (x1, y1), one per frame and both ends included:
     * [0] holds the x values, [1] the y values. PARABOLA arcs upwards by the given height.
     */
    public static float[][] path(BoomEnum way, float x0, float y0, float x1, float y1, int frames, float height) {
        // A frames value below 1 counts as 1. The path then always has at least its two ends, and
        // the division below never divides by zero.
        frames = Math.max(1, frames);
        float[][] xy = new float[2][frames + 1];
        for (int i = 0; i <= frames; i++) {
            float f = (float) i / frames;
            xy[0][i] = x0 + (x1 - x0) * f;
            // 4·h·f·(1−f) is 0 at both ends and h at the middle. With height 100, f = 0.5 lifts
            // the point by 100 px and f = 0.25 by 75. It is subtracted because screen y grows
            // downwards.
            xy[1][i] = y0 + (y1 - y0) * f - (way == BoomEnum.PARABOLA ? 4 * height * f * (1 - f) : 0);
        }
        return xy;
    }

    /**
     * listener may be null. The delay is set before start, so each button waits its turn.
     */
    private static ObjectAnimator start(ObjectAnimator animator, long delay, long duration, AnimatorListenerAdapter listener) {
        animator.setStartDelay(delay);
        animator.setDuration(duration);
        if (listener != null) animator.addListener(listener);
        animator.start();
        return animator;
    }
}
