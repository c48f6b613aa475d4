package com.norletor.iqplayer.document.domain

/**
 * Exception thrown when a document cannot be read.
 */
class CorruptDocumentException : RuntimeException("Unable to read document")
