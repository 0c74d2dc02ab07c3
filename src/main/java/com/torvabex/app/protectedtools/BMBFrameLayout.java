/*
 * Collapses repeated layout requests: after the first requestLayout, further calls are dropped
 * until onLayout has run and cleared the flag. This stops children that request layout while being
 * laid out from triggering an endless cycle.
 */
package com.torvabex.app.protectedtools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

class BMBFrameLayout extends FrameLayout {
    private boolean requestLayoutNotFinish = false;

    public BMBFrameLayout(Context context) {
        super(context);
    }

    public BMBFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BMBFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void requestLayout() {
        // if it is requesting layout before a layout process finished, ignore it
        // to avoid dead loop
        if (requestLayoutNotFinish) {
            return;
        }
        requestLayoutNotFinish = true;
        super.requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Cleared only after the superclass has laid out the children, so requests made during
        // that pass are still dropped.
        requestLayoutNotFinish = false;
    }
}
