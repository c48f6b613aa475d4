/*
 * Sealed base for the document-level updates passed to a document listener.
 */
package com.norletor.iqplayer.lpp3.lesson

sealed class Lpp3DocumentUpdate
