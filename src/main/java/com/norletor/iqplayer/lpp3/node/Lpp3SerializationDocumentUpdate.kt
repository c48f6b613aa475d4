/*
 * Sealed base for the document-level updates passed to setDocumentListener callbacks.
 */
package com.norletor.iqplayer.lpp3.node

sealed class Lpp3SerializationDocumentUpdate
