/*
 * A boom button that is only the coloured circle with its image. Its builder adds nothing to the
 * shared builder settings.
 */
package com.torvabex.app.protectedtools.BoomButtons;

import android.content.Context;

/**
 * The circle alone.
 */
public class SimpleCircleButton extends BoomButton {

    private SimpleCircleButton(Context context, Builder builder, int index, InnerOnBoomButtonClickListener listener) {
        super(context, builder, index, listener);
        // The view is exactly one circle square: diameter by diameter.
        setLayoutParams(new LayoutParams(diameter, diameter));
    }

    public static class Builder extends BoomButtonBuilder<Builder> {
        @Override
        public BoomButton build(Context context, int index, InnerOnBoomButtonClickListener listener) {
            return new SimpleCircleButton(context, this, index, listener);
        }
    }
}
