/*
 * Mirrors the latest value of the given sharing flow into a local state and lets the UI ask to
 * flip that local value; isSharing emits nothing until a first value arrives.
 */
package com.norletor.notebookplayer.classpanel.server.ui.sharing

import com.norletor.commonplayer.util.kotlin.launchWithStackIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull

class SharingNotificationViewModel(scope: CoroutineScope, isSharing: Flow<Boolean>) {
    private val _isSharing = MutableStateFlow<Boolean?>(null)
    val isSharing = _isSharing.filterNotNull()
    init {
        isSharing.launchWithStackIn(scope) { isSharingValue ->
            _isSharing.value = isSharingValue
        }
    }

    fun requestToggleSharing() {
        // Does nothing until a value has been mirrored; otherwise inverts it, so true becomes
        // false, and isSharing emits the new value.
        _isSharing.value = !(_isSharing.value ?: return)
    }
}
