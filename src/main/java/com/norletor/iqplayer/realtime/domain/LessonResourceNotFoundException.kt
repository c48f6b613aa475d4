package com.norletor.iqplayer.realtime.domain

/**
 * Exception for when lesson resource is not present.
 */
class LessonResourceNotFoundException(ex: Throwable? = null) : RuntimeException("Lesson resource does not exist", ex)
