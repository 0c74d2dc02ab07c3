package com.torvabex.app.protectedtools.BoomButtons;

/**
 * Where the boom buttons stand around the centre of the screen: the number of buttons in each row.
 */
public enum ButtonPlaceEnum {
    SC_6_2(3, 3),
    SC_8_1(3, 2, 3);

    /**
     * Their sum caps how many builders one boom shows.
     */
    private final int[] rows;

    ButtonPlaceEnum(int... rows) {
        this.rows = rows;
    }

    public int[] rows() {
        return rows;
    }
}
