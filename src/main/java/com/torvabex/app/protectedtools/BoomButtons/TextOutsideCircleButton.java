/*
 * A boom button whose label sits in a box right under the circle. The view is as wide as the wider
 * of the circle and the box, and as tall as both together. The builder keeps the label settings
 * alongside the shared ones from BoomButtonBuilder.
 */
package com.torvabex.app.protectedtools.BoomButtons;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

/**
 * The circle with a text label below it. Text width and height are in pixels, text size in sp.
 */
public class TextOutsideCircleButton extends BoomButton {

    private TextOutsideCircleButton(Context context, Builder builder, int index, InnerOnBoomButtonClickListener listener) {
        super(context, builder, index, listener);
        // A zero or negative width falls back to one and a half diameters, for example 108 px for
        // a 72 px circle.
        int width = builder.textWidth > 0 ? builder.textWidth : diameter * 3 / 2;
        // In the same way, the height defaults to half a diameter, which is 36 px for a 72 px
        // circle.
        int height = builder.textHeight > 0 ? builder.textHeight : diameter / 2;
        AppCompatTextView text = new AppCompatTextView(context);
        text.setText(builder.normalText);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        // textSize is the largest size: a longer label shrinks to fit its box.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(text, Math.min(6, builder.textSize), builder.textSize, 1, TypedValue.COMPLEX_UNIT_SP);
        LayoutParams params = new LayoutParams(width, height, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // A top margin of one diameter puts the label just below the circle, which BoomButton
        // places at the top centre.
        params.topMargin = diameter;
        addView(text, params);
        // With the defaults and a 72 px circle this gives 108 by 108 px: 72 for the circle plus 36
        // for the label.
        setLayoutParams(new LayoutParams(Math.max(width, diameter), diameter + height));
    }

    public static class Builder extends BoomButtonBuilder<Builder> {
        private String normalText;
        /**
         * Largest label size in sp when none is set.
         */
        private int textSize = 12;
        private int textHeight;
        private int textWidth;

        public Builder normalText(String normalText) {
            this.normalText = normalText;
            return this;
        }

        public Builder textSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder textHeight(int textHeight) {
            this.textHeight = textHeight;
            return this;
        }

        public Builder textWidth(int textWidth) {
            this.textWidth = textWidth;
            return this;
        }

        @Override
        public BoomButton build(Context context, int index, InnerOnBoomButtonClickListener listener) {
            return new TextOutsideCircleButton(context, this, index, listener);
        }
    }
}
