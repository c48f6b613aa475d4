/*
 * Pairs a value with a nullable source string, covariant in its value type.
 */
package com.norletor.iqplayer.lesson.domain

data class SourceMarked<out T>(val source: String?, val value: T)
