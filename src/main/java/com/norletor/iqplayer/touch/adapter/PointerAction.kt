/*
 * Labels what happened to a pointer in one change, including changes to ignore.
 */
package com.norletor.iqplayer.touch.adapter

enum class PointerAction {
    UP_POINTER_ACTION,
    DOWN_POINTER_ACTION,
    MOVE_POINTER_ACTION,
    IGNORED_POINTER_ACTION,
}
