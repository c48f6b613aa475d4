// A stand-in for the board's tool-id library (com.norletor.boardtoolid), which can't be had here:
// the level of the board's tool-id SDK. Level 3 and up report tool serial numbers.
package com.norletor.boardtoolid;

public final class Build {
    private Build() {
    }

    public static int SDK_LEVEL() {
        return 3;
    }
}
