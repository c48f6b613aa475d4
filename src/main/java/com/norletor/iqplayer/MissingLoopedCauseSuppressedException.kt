package com.norletor.iqplayer

/**
 * Wraps t as its cause.
 */
class MissingLoopedCauseSuppressedException(t: Throwable) : Throwable(t)
