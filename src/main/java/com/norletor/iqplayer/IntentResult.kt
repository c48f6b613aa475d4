/*
 * What an intent resolves to: nothing to open, a local path, or remote content with an optional
 * transaction id.
 */
package com.norletor.iqplayer

sealed interface IntentResult {
    data class Empty(val isIqProUnsupportedSource: Boolean) : IntentResult
    data class LocalFile(val path: String) : IntentResult
    data class RemoteFile(val contentId: String, val transactionId: String?) : IntentResult
}
