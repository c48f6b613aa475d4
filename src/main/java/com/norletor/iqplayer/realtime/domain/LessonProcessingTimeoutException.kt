package com.norletor.iqplayer.realtime.domain

/**
 * Exception for when lesson processing takes too long.
 */
class LessonProcessingTimeoutException : RuntimeException("Lesson is still being processed")
