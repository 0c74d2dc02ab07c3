package com.torvabex.app.protectedtools.Animation;

/**
 * The way the boom buttons travel between the menu button and their places. RANDOM picks one of
 * the others at each boom, so it must stay the last constant.
 */
public enum BoomEnum {
    LINE,
    PARABOLA,
    /**
     * Its ordinal is the number of real ways, and boom draws from below it.
     */
    RANDOM,
}
