/*
 * Holds a view's visibility as a StateFlow that starts hidden. show and hide set the flag, and the
 * suspending variant shows the view and then waits for the flag to turn false.
 */
package com.norletor.commonplayer.viewmodel

import com.norletor.commonplayer.ui.VisibilitySource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first

class VisibilityViewModel() : VisibilitySource {

    /**
     * StateFlow skips equal values, so repeated show() calls emit once.
     */
    private val _isVisible = MutableStateFlow(false)
    override val isVisible: Flow<Boolean> = _isVisible

    fun show() {
        _isVisible.value = true
    }

    suspend fun showAndSuspendUntilHidden() {
        _isVisible.value = true
        // Resumes once the view has been hidden again
        isVisible.first { !it }
    }

    fun hide() {
        _isVisible.value = false
    }
}
