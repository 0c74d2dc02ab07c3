package com.torvabex.app.protectedtools.BoomButtons;

/**
 * Interface of the boom-buttons click callback.
 */
public interface InnerOnBoomButtonClickListener {
    /**
     * Invoked with the position of the clicked boom-button and the button instance itself.
     */
    void onButtonClick(int index, BoomButton boomButton);
}
