package com.norletor.commonplayer.util.kotlin

/**
 * Indicates a [RuntimeException] which should be reported in some way,
 * as opposed to being handled gracefully.
 */
abstract class NoticeMeException(cause: Throwable) : RuntimeException(cause)
