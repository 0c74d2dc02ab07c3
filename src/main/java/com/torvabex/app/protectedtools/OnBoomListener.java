package com.torvabex.app.protectedtools;

import com.torvabex.app.protectedtools.BoomButtons.BoomButton;

/**
 * Told when a boom button is clicked, with the position of its builder in the menu.
 */
public interface OnBoomListener {
    /**
     * The clicked button comes too, so one listener can serve every button.
     */
    void onClicked(int index, BoomButton boomButton);
}
