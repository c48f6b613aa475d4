// Part of the board's pen picker library (com.norletor.penpicker), whose root package the project
// does not hold: the side of the screen that the pen picker opens on.
package com.norletor.penpicker;

public enum Location {
    Left,
    Right
}
