/*
 * Draws a round menu button with white dots laid out in rows. On a tap it turns each added builder
 * into a boom button, which flies from this button's centre to its place in a row layout centred
 * on the activity's content while a BackgroundView dims that content. boomState steps through
 * DidReboom, WillBoom, DidBoom, WillReboom and back to DidReboom; boom and reboom each run only
 * from the state just before them. A boom-button click (when autoHide is set) and
 * onBackgroundClicked both call reboom, which flies the buttons back in reverse order and then
 * removes them.
 */
package com.torvabex.app.protectedtools;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.torvabex.app.protectedtools.Animation.AnimationManager;
import com.torvabex.app.protectedtools.Animation.BoomEnum;
import com.torvabex.app.protectedtools.BoomButtons.BoomButton;
import com.torvabex.app.protectedtools.BoomButtons.BoomButtonBuilder;
import com.torvabex.app.protectedtools.BoomButtons.ButtonPlaceEnum;
import com.torvabex.app.protectedtools.BoomButtons.InnerOnBoomButtonClickListener;
import com.torvabex.app.protectedtools.Piece.PiecePlaceEnum;

import java.util.ArrayList;
import java.util.Random;

/**
 * A round button with one dot per menu entry. A tap dims the activity's content and brings out one
 * boom button per builder around the centre of the screen; a tap on a boom button or on the dimmed
 * area sends them back.
 */
public class BoomMenuButton extends BMBFrameLayout implements InnerOnBoomButtonClickListener {
    private final Random random = new Random();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArrayList<BoomButtonBuilder<?>> builders = new ArrayList<>();
    private final ArrayList<BoomButton> boomButtons = new ArrayList<>();
    private final float density;
    private final int normalColor = Color.parseColor("#3F51B5");
    private int dimColor = Color.parseColor("#55000000");
    private PiecePlaceEnum piecePlaceEnum;
    private ButtonPlaceEnum buttonPlaceEnum;
    private BoomEnum boomEnum = BoomEnum.LINE;
    /**
     * The way used for the current boom. It is fixed in boom, so reboom retraces the same way even
     * when boomEnum is RANDOM.
     */
    private BoomEnum way;
    private float buttonHorizontalMargin, buttonVerticalMargin;
    /**
     * Milliseconds. Button i starts i × delay after the first, so the buttons leave in a staggered
     * sequence.
     */
    private long showDuration = 500, hideDuration = 500, delay = 50;
    /**
     * Passed to AnimationManager.path, which yields frames + 1 positions per coordinate.
     */
    private int frames = 60;
    private boolean use3DTransformAnimation;
    private boolean autoHide = true;
    private OnBoomListener onBoomListener;
    private BackgroundView background;
    /**
     * Starts as DidReboom, the only state from which boom runs.
     */
    private BoomStateEnum boomState = BoomStateEnum.DidReboom;

    public BoomMenuButton(Context context) {
        this(context, null);
    }

    public BoomMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BoomMenuButton);
        // The attributes are read as enum ordinals, defaulting to DOT_8_1 for the dots and SC_8_1
        // for the buttons.
        piecePlaceEnum = PiecePlaceEnum.values()[a.getInt(R.styleable.BoomMenuButton_bmb_piecePlaceEnum, PiecePlaceEnum.DOT_8_1.ordinal())];
        buttonPlaceEnum = ButtonPlaceEnum.values()[a.getInt(R.styleable.BoomMenuButton_bmb_buttonPlaceEnum, ButtonPlaceEnum.SC_8_1.ordinal())];
        a.recycle();
        buttonHorizontalMargin = buttonVerticalMargin = 16 * density;
        // ViewGroups skip onDraw by default, so this is needed for the circle and dots to be
        // painted.
        setWillNotDraw(false);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boom();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A 56 dp square, for example 168 px at density 3, which the parent's measure spec may cap
        // or override.
        int size = Math.round(56 * density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The circle fills the shorter side. The dots sit 0.36 of the radius apart, each with a
        // radius of 0.1 of it.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
        paint.setColor(normalColor);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(Color.WHITE);
        for (float[] p : places(piecePlaceEnum.rows(), cx, cy, r * 0.36f, r * 0.36f)) {
            canvas.drawCircle(p[0], p[1], r * 0.1f, paint);
        }
    }

    /**
     * Centres of the places of a row layout, centred on (cx, cy), dx and dy apart.
     */
    private static float[][] places(int[] rows, float cx, float cy, float dx, float dy) {
        int n = 0;
        for (int r : rows) n += r;
        float[][] places = new float[n][];
        int k = 0;
        for (int row = 0; row < rows.length; row++) {
            for (int col = 0; col < rows[row]; col++) {
                // A row of m places is centred by shifting each column by (m − 1)/2. For rows {3,
                // 2, 3}, the middle row's two places fall at cx ± dx/2, and the rows sit at cy −
                // dy, cy and cy + dy.
                places[k++] = new float[]{cx + (col - (rows[row] - 1) / 2f) * dx, cy + (row - (rows.length - 1) / 2f) * dy};
            }
        }
        return places;
    }

    public void boom() {
        // Nothing happens unless the last reboom has finished and at least one builder exists.
        // This also swallows taps while an animation runs.
        if (boomState != BoomStateEnum.DidReboom || builders.isEmpty()) return;
        boomState = BoomStateEnum.WillBoom;
        // The background is made on the first boom and reused afterwards: it is laid out again
        // against this button and brought above its siblings.
        if (background == null) {
            background = new BackgroundView(getContext(), this);
        } else {
            background.reLayout(this);
            background.bringToFront();
        }
        // RANDOM draws only from the ordinals below its own, so the result is LINE or PARABOLA.
        way = boomEnum == BoomEnum.RANDOM ? BoomEnum.values()[random.nextInt(BoomEnum.RANDOM.ordinal())] : boomEnum;
        int[] rows = buttonPlaceEnum.rows();
        // places with zero spacing serves only to count the slots, so builders beyond the layout's
        // places are left out; for example, 9 builders with SC_8_1 show 8 buttons.
        int n = Math.min(builders.size(), places(rows, 0, 0, 0, 0).length);
        float[] start = center();
        for (int i = 0; i < n; i++) {
            BoomButton button = builders.get(i).build(getContext(), i, this);
            // Waits at the menu button, shrunk to nothing, until its delay is over.
            button.setScaleX(0);
            button.setScaleY(0);
            // X and Y set the view's top-left corner. The circle sits at the top centre, so its
            // centre is offset by half the view width and half the diameter.
            button.setX(start[0] - button.getLayoutParams().width / 2f);
            button.setY(start[1] - button.getDiameter() / 2f);
            background.addView(button);
            boomButtons.add(button);
        }
        // Spacing is taken from the first button, which exists because builders is non-empty and
        // every row layout has places.
        BoomButton first = boomButtons.get(0);
        ViewGroup parent = getParentView();
        // Neighbours in a row sit a diameter plus the horizontal margin apart, and rows sit a
        // button height plus the vertical margin apart. With a 72 px circle and a 16 px margin,
        // centres in a row are 88 px apart.
        float[][] ends = places(rows, parent.getWidth() / 2f, parent.getHeight() / 2f,
                first.getDiameter() + buttonHorizontalMargin, first.getLayoutParams().height + buttonVerticalMargin);
        for (int i = 0; i < n; i++) {
            fly(boomButtons.get(i), start, ends[i], i * delay, showDuration, true);
        }
        // The dim lasts until the last button lands: showDuration + (n − 1) × delay, which is 500
        // + 7 × 50 = 850 ms for 8 buttons. Only then does the state become DidBoom and the buttons
        // start taking clicks.
        background.dim(showDuration + (n - 1) * delay, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                boomState = BoomStateEnum.DidBoom;
                for (BoomButton button : boomButtons) button.setEnabled(true);
            }
        });
    }

    public void reboom() {
        // Runs only after a completed boom, so a tap on the dim area during the boom is ignored.
        if (boomState != BoomStateEnum.DidBoom) return;
        boomState = BoomStateEnum.WillReboom;
        float[] end = center();
        int n = boomButtons.size();
        for (int i = 0; i < n; i++) {
            BoomButton button = boomButtons.get(i);
            // Each button is disabled before it moves, so it takes no clicks on its way back.
            button.setEnabled(false);
            // The circle's current centre, read from the position the boom left it in.
            float[] from = {button.getX() + button.getWidth() / 2f, button.getY() + button.getDiameter() / 2f};
            // The stagger is reversed: the last button leaves first and the first button leaves
            // last.
            fly(button, from, end, (n - 1 - i) * delay, hideDuration, false);
        }
        background.light(hideDuration + (n - 1) * delay, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The buttons are removed and the list is cleared only after the background has
                // lit up again, so the next boom starts from an empty list.
                background.removeAllViews();
                background.setVisibility(View.GONE);
                boomButtons.clear();
                boomState = BoomStateEnum.DidReboom;
            }
        });
    }

    /**
     * Moves the button's circle centre from one point to another along the chosen way, growing on
     * a boom and shrinking on a reboom.
     */
    private void fly(BoomButton button, float[] from, float[] to, long delay, long duration, boolean boom) {
        // fly works with circle centres and converts them to top-left positions using these
        // offsets.
        float dx = button.getLayoutParams().width / 2f, dy = button.getDiameter() / 2f;
        float[][] path = AnimationManager.path(way, from[0] - dx, from[1] - dy, to[0] - dx, to[1] - dy, frames,
                Math.abs(to[0] - from[0]) / 2 + button.getDiameter());
        AnimationManager.animate(button, "x", delay, duration, null, path[0]);
        AnimationManager.animate(button, "y", delay, duration, null, path[1]);
        float[] scale = boom ? new float[]{0, 1} : new float[]{1, 0};
        AnimationManager.animate(button, "scaleX", delay, duration, null, scale);
        AnimationManager.animate(button, "scaleY", delay, duration, null, scale);
        if (use3DTransformAnimation) {
            // The button tips in from edge-on around the x axis and tips back out the same way.
            AnimationManager.animate(button, "rotationX", delay, duration, null, boom ? new float[]{90, 0} : new float[]{0, 90});
        }
        button.rotateImage(delay, duration, boom);
    }

    /**
     * This button's centre in the parent view's coordinates.
     */
    private float[] center() {
        int[] mine = new int[2], parent = new int[2];
        getLocationInWindow(mine);
        getParentView().getLocationInWindow(parent);
        // Subtracting the two window positions gives this button's offset inside the content view;
        // half its size is then added to reach the centre.
        return new float[]{mine[0] - parent[0] + getWidth() / 2f, mine[1] - parent[1] + getHeight() / 2f};
    }

    /**
     * The activity's content view, which the dim background covers.
     */
    ViewGroup getParentView() {
        View content = getRootView().findViewById(android.R.id.content);
        // Falls back to the root view when the content view is not a ViewGroup.
        return content instanceof ViewGroup ? (ViewGroup) content : (ViewGroup) getRootView();
    }

    void onBackgroundClicked() {
        reboom();
    }

    @Override
    public void onButtonClick(int index, BoomButton boomButton) {
        // The listener is told of the click before the buttons leave.
        if (onBoomListener != null) onBoomListener.onClicked(index, boomButton);
        if (autoHide) reboom();
    }

    public void addBuilder(BoomButtonBuilder<?> builder) {
        builders.add(builder);
    }

    public void setOnBoomListener(OnBoomListener onBoomListener) {
        this.onBoomListener = onBoomListener;
    }

    public PiecePlaceEnum getPiecePlaceEnum() {
        return piecePlaceEnum;
    }

    public void setPiecePlaceEnum(PiecePlaceEnum piecePlaceEnum) {
        this.piecePlaceEnum = piecePlaceEnum;
        // Redraws so the dots follow the new layout at once.
        invalidate();
    }

    public void setButtonPlaceEnum(ButtonPlaceEnum buttonPlaceEnum) {
        // Takes effect at the next boom; buttons already out keep their places.
        this.buttonPlaceEnum = buttonPlaceEnum;
    }

    public void setBoomEnum(BoomEnum boomEnum) {
        this.boomEnum = boomEnum;
    }

    public int getDimColor() {
        return dimColor;
    }

    public void setDimColor(int dimColor) {
        this.dimColor = dimColor;
    }

    /** In pixels. */
    public void setButtonHorizontalMargin(float buttonHorizontalMargin) {
        this.buttonHorizontalMargin = buttonHorizontalMargin;
    }

    /** In pixels. */
    public void setButtonVerticalMargin(float buttonVerticalMargin) {
        this.buttonVerticalMargin = buttonVerticalMargin;
    }

    public void setShowDuration(long showDuration) {
        this.showDuration = showDuration;
    }

    public void setHideDuration(long hideDuration) {
        this.hideDuration = hideDuration;
    }

    /** Between one boom button and the next, in milliseconds. */
    public void setDelay(long delay) {
        this.delay = delay;
    }

    /** Points along each button's way. */
    public void setFrames(int frames) {
        this.frames = frames;
    }

    public void setUse3DTransformAnimation(boolean use3DTransformAnimation) {
        this.use3DTransformAnimation = use3DTransformAnimation;
    }

    /** Whether a click on a boom button sends the buttons back. */
    public void setAutoHide(boolean autoHide) {
        this.autoHide = autoHide;
    }
}
