/*
 * Unchecked exception that carries only a message.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document

class LppException(message: String) : RuntimeException(message)
