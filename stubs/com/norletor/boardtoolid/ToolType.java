// A stand-in for the board's tool-id library (com.norletor.boardtoolid), which can't be had here:
// the kinds of tool that the board's touch hardware reports for a pointer.
package com.norletor.boardtoolid;

public enum ToolType {
    Unknown(0),
    Finger(1),
    Pen(2),
    Highlighter(3),
    EraserPen(4),
    EraserPuck(5),
    Palm(6),
    ToolSense(7),
    Block(8);

    private final int value;

    ToolType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static ToolType parseInt(int value) {
        for (ToolType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return Unknown;
    }
}
