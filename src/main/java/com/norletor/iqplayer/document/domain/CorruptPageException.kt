package com.norletor.iqplayer.document.domain

/**
 * Exception thrown when a page cannot be read.
 */
class CorruptPageException : RuntimeException("Unable to read page")
