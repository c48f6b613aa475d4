// A stand-in for the board's tool-id library (com.norletor.boardtoolid), which can't be had here:
// the ink colour (ARGB) that belongs to each pen-tray colour slot.
package com.norletor.boardtoolid;

public final class PreferredToolColorLookupTable {
    private static final int[] COLORS = {0xFF000000, 0xFF000000, 0xFFE53935, 0xFF43A047, 0xFF1E88E5};

    private PreferredToolColorLookupTable() {
    }

    public static boolean isColorIndexValid(int value) {
        return value > PreferredToolColorIndex.Unknown.getValue() && value < COLORS.length;
    }

    public static int lookup(PreferredToolColorIndex index) {
        return COLORS[index.getValue()];
    }
}
