/*
 * Lists the kinds of input a pointer can come from: pen, finger, eraser or unknown.
 */
package com.norletor.iqplayer.touch.adapter

enum class PointerType {
    PEN_POINTER,
    FINGER_POINTER,
    ERASER_POINTER,
    UNKNOWN_POINTER
}
