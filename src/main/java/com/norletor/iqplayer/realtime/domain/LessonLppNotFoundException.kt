package com.norletor.iqplayer.realtime.domain

/**
 * Exception that indicates that lesson resource does not contain LPP.
 */
internal class LessonLppNotFoundException : RuntimeException("Lesson resource does not contain LPP")
