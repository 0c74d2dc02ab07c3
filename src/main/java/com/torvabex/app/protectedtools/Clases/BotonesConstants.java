/*
 * Maps each on/off combination of three flags to a number from 1 to 8, using a table filled once
 * in a static block.
 */
package com.torvabex.app.protectedtools.Clases;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BotonesConstants {

    private static final Map<List<Boolean>, Integer> CONSTANTS = new HashMap<List<Boolean>, Integer>(); // Every input, outputs a single number from 1 to 8.
    static {
        // Arrays.asList lists compare and hash by their elements, so getMessage's new list finds
        // these keys; the order isn't binary, e.g. (true,false,true) gives 4.
        CONSTANTS.put(Arrays.asList(new Boolean[]{true, true, true}), 1);
        CONSTANTS.put(Arrays.asList(new Boolean[]{true, true, false}), 2);
        CONSTANTS.put(Arrays.asList(new Boolean[]{true, false, false}), 3);
        CONSTANTS.put(Arrays.asList(new Boolean[]{true, false, true}), 4);
        CONSTANTS.put(Arrays.asList(new Boolean[]{false, false, false}), 5);
        CONSTANTS.put(Arrays.asList(new Boolean[]{false, false, true}), 6);
        CONSTANTS.put(Arrays.asList(new Boolean[]{false, true, false}), 7);
        CONSTANTS.put(Arrays.asList(new Boolean[]{false, true, true}), 8);
    }

    /**
     * All eight combinations are stored, so this never returns null.
     */
    public static Integer getMessage(boolean bto0, boolean bto1, boolean bto2) {
        return CONSTANTS.get(Arrays.asList(new Boolean[] {bto0, bto1, bto2}));
    }
}
