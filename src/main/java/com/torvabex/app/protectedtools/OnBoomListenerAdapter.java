package com.torvabex.app.protectedtools;

import com.torvabex.app.protectedtools.BoomButtons.BoomButton;

/**
 * An OnBoomListener that does nothing, to override only what is needed.
 */
public class OnBoomListenerAdapter implements OnBoomListener {
    /**
     * Empty on purpose, so subclasses override only what they handle.
     */
    @Override
    public void onClicked(int index, BoomButton boomButton) {
    }
}
