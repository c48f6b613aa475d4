package com.norletor.iqplayer.workspace.viewmodel

/**
 * NONE means no error; every other constant makes the error view visible.
 */
enum class UsbError {

    /**
     * No errors.
     */
    NONE,

    /**
     * Unknown error.
     */
    UNKNOWN,

    /**
     * Implies problem of low space.
     */
    SPACE_FULL
}
