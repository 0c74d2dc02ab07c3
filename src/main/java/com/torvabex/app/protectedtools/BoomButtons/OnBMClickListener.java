package com.torvabex.app.protectedtools.BoomButtons;

/**
 * Boom-menu button click listener.
 */

public interface OnBMClickListener {
    /**
     * Called when a boom-button is clicked.
     *
     * @param index Clicked boom-button index.
     */
    void onBoomButtonClick(int index);
}
