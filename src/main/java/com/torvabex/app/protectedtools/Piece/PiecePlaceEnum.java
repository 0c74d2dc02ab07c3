package com.torvabex.app.protectedtools.Piece;

/**
 * How the dots are drawn on the menu button: the number of dots in each row.
 */
public enum PiecePlaceEnum {
    DOT_6_2(3, 3),
    DOT_8_1(3, 2, 3);

    private final int[] rows;

    PiecePlaceEnum(int... rows) {
        this.rows = rows;
    }

    public int[] rows() {
        return rows;
    }

    /**
     * Sum of the rows: DOT_6_2 gives 6 and DOT_8_1 gives 8.
     */
    public int pieceNumber() {
        int n = 0;
        for (int r : rows) n += r;
        return n;
    }
}
