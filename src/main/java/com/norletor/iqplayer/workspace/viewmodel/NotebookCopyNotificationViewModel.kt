package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.commonplayer.ui.VisibilitySource
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Whenever user copy notebook content, a toast with location of the copied file should be
 * shown.
 */
class NotebookCopyNotificationViewModel : VisibilitySource {
    private val _isVisible = MutableStateFlow(false)
    override val isVisible = _isVisible as Flow<Boolean>

    /**
     * Path where file was copied to.
     */
    private val _path = MutableStateFlow("")
    val path = _path as Flow<String>

    /**
     * Shows it with [path] and hides it after [afterMillis] amount of time.
     */
    suspend fun showAndHideAfter(path: String, afterMillis: Long = 9000) {
        // The path is set first, so the new path is already in place when the toast turns visible.
        _path.value = path
        _isVisible.value = true
        // If the caller is cancelled during the delay, hide() is never reached and the toast stays
        // visible.
        delay(afterMillis)
        hide()
    }

    fun hide() {
        _isVisible.value = false
    }
}
