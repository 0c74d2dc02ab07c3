package com.torvabex.app.protectedtools.BoomButtons;

import android.content.Context;

/**
 * What every boom button takes from its builder. Each setter returns the concrete builder, so the
 * calls chain in any order.
 */
public abstract class BoomButtonBuilder<T extends BoomButtonBuilder<T>> {
    /**
     * Package-private because BoomButton reads these directly. A resource of 0 means none: the
     * circle is grey and has no image.
     */
    int normalColorRes;
    int normalImageRes;
    boolean rotateImage;
    OnBMClickListener listener;

    public T normalColorRes(int normalColorRes) {
        this.normalColorRes = normalColorRes;
        return self();
    }

    public T normalImageRes(int normalImageRes) {
        this.normalImageRes = normalImageRes;
        return self();
    }

    /**
     * The image turns once while the button comes in and goes out.
     */
    public T rotateImage(boolean rotateImage) {
        this.rotateImage = rotateImage;
        return self();
    }

    public T listener(OnBMClickListener listener) {
        this.listener = listener;
        return self();
    }

    /**
     * The cast holds as long as each subclass names itself as T, as SimpleCircleButton.Builder
     * does.
     */
    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    /**
     * Makes the button for one boom. index is the builder's position in the menu.
     */
    public abstract BoomButton build(Context context, int index, InnerOnBoomButtonClickListener listener);
}
