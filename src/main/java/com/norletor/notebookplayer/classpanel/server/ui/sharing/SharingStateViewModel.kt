/*
 * Holds a sharing flag set by its owner; isSharing stays silent until setIsSharing is first
 * called, then emits each value that differs from the last.
 */
package com.norletor.notebookplayer.classpanel.server.ui.sharing

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull

class SharingStateViewModel() {
    private val _isSharing = MutableStateFlow<Boolean?>(null)
    val isSharing: Flow<Boolean> = _isSharing.filterNotNull()
    fun setIsSharing(isSharing: Boolean)
    {
        _isSharing.value=isSharing
    }
}
