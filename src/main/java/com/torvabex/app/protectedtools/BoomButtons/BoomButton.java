package com.torvabex.app.protectedtools.BoomButtons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.torvabex.app.protectedtools.Animation.AnimationManager;

/**
 * A round coloured button with an image, at the top centre of this view. It takes clicks only
 * while enabled: the menu enables it once the boom has finished.
 */
public abstract class BoomButton extends FrameLayout {
    private static final int DIAMETER_DP = 72;
    protected final int diameter;
    private final ImageView image;
    private final boolean rotateImage;

    protected BoomButton(Context context, final BoomButtonBuilder<?> builder, final int index, final InnerOnBoomButtonClickListener listener) {
        super(context);
        // 72 dp in pixels. On a density-2 screen the diameter is 144 px.
        diameter = Math.round(DIAMETER_DP * getResources().getDisplayMetrics().density);
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(builder.normalColorRes != 0 ? ContextCompat.getColor(context, builder.normalColorRes) : Color.GRAY);
        image = new ImageView(context);
        image.setBackground(circle);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A quarter of the diameter on each side leaves the image the middle half. For a 144 px
        // circle that is 36 px of padding and a 72 px image.
        image.setPadding(diameter / 4, diameter / 4, diameter / 4, diameter / 4);
        if (builder.normalImageRes != 0) image.setImageResource(builder.normalImageRes);
        addView(image, new LayoutParams(diameter, diameter, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        rotateImage = builder.rotateImage;
        // Starts disabled, so taps while the button is still flying do nothing.
        setEnabled(false);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick does not look at the enabled flag, so it is checked here.
                if (!isEnabled()) return;
                // The builder's listener runs before the menu's, which may start sending the
                // buttons back.
                if (builder.listener != null) builder.listener.onBoomButtonClick(index);
                listener.onButtonClick(index, BoomButton.this);
            }
        });
    }

    public int getDiameter() {
        return diameter;
    }

    /**
     * Turns the image once, forwards on a boom and back on a reboom, if the builder asked for it.
     */
    public void rotateImage(long delay, long duration, boolean boom) {
        if (rotateImage) {
            // A boom ends upright at 0°. A reboom starts upright and turns a full circle the same
            // way.
            AnimationManager.animate(image, "rotation", delay, duration, null, boom ? new float[]{-360, 0} : new float[]{0, -360});
        }
    }
}
