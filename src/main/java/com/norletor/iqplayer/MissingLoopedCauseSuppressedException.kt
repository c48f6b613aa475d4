package com.norletor.iqplayer

/**
 * Wraps t as its cause; usable only inside this file.
 */
private class MissingLoopedCauseSuppressedException(t: Throwable) : Throwable(t)
