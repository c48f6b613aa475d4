// A stand-in for the board's tool-id library (com.norletor.boardtoolid), which can't be had here:
// the colour slot of a pen in the board's pen tray.
package com.norletor.boardtoolid;

public enum PreferredToolColorIndex {
    Unknown(0),
    Black(1),
    Red(2),
    Green(3),
    Blue(4);

    private final int value;

    PreferredToolColorIndex(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static PreferredToolColorIndex parseInt(int value) {
        for (PreferredToolColorIndex index : values()) {
            if (index.value == value) {
                return index;
            }
        }
        return Unknown;
    }
}
