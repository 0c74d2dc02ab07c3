/*
 * Full-size overlay that the constructor adds straight into the boom menu button's parent view, so
 * callers must not add it again. Taps on it go to bmb.onBackgroundClicked. dim and light animate
 * its background between transparent and the dim color. reLayout resizes it to the parent's
 * current size.
 */
package com.torvabex.app.protectedtools;

import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torvabex.app.protectedtools.Animation.AnimationManager;

class BackgroundView extends FrameLayout {
    private int dimColor;

    protected BackgroundView(Context context, final BoomMenuButton bmb) {
        super(context);
        // Dim color is captured once here, so a later change on the button does not affect this
        // overlay.
        dimColor = bmb.getDimColor();
        ViewGroup parentView = bmb.getParentView();
        int W = parentView.getWidth();
        int H = parentView.getHeight();
        // The size is the parent's size at construction time; a parent not yet measured gives 0 by
        // 0 until reLayout is called.
        setLayoutParams(new ViewGroup.LayoutParams(W, H));
        setBackgroundColor(Color.TRANSPARENT);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bmb.onBackgroundClicked();
            }
        });
        // Stops a multi-touch gesture from being split across the overlay's children.
        setMotionEventSplittingEnabled(false);
        parentView.addView(this);
    }

    protected void reLayout(BoomMenuButton bmb) {
        ViewGroup parentView = bmb.getParentView();
        int W = parentView.getWidth();
        int H = parentView.getHeight();
        // The cast relies on the parent having supplied FrameLayout.LayoutParams when it added
        // this view.
        FrameLayout.LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        layoutParams.width = W;
        layoutParams.height = H;
        setLayoutParams(layoutParams);
    }

    protected void dim(long duration, AnimatorListenerAdapter adapter) {
        setVisibility(View.VISIBLE);
        // ArgbEvaluator blends each channel separately, so the fade goes smoothly from fully
        // transparent to dimColor.
        AnimationManager.animate(this, "backgroundColor", 0, duration, new ArgbEvaluator(), adapter, new int[]{Color.TRANSPARENT, dimColor});
    }

    protected void light(long duration, AnimatorListenerAdapter adapter) {
        AnimationManager.animate(this, "backgroundColor", 0, duration, new ArgbEvaluator(), adapter, new int[]{dimColor, Color.TRANSPARENT});
    }
}
