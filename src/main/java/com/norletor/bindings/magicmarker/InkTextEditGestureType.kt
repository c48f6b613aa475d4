/*
 * Names three ink editing gestures: inserting text, inserting space, deleting text.
 */
package com.norletor.bindings.magicmarker

enum class InkTextEditGestureType {
    INSERT_TEXT_GESTURE,
    INSERT_SPACE_GESTURE,
    DELETE_TEXT_GESTURE
}
