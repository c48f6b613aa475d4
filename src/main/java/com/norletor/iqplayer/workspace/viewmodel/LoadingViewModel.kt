package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.commonplayer.ui.VisibilitySource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * UI state of Loading content view.
 */
class LoadingViewModel : VisibilitySource {

    /**
     * Starts true so the spinner shows from the first collection, before any setLoading call.
     */
    private val _isLoading = MutableStateFlow(true)

    /**
     * Whether lesson is loading.
     */
    val isLoading = _isLoading as StateFlow<Boolean>

    /**
     * Spinner is shown while loading is in progress.
     */
    override val isVisible = isLoading

    /**
     * Controls whether loading toast is shown.
     */
    private val _isToastVisible = MutableStateFlow(true)
    val isToastVisible = _isToastVisible as Flow<Boolean>

    fun setLoading(isLoading: Boolean) {
        // Show the toast at the beginning of loading.
        if (isLoading)
            // A toast hidden earlier comes back each time loading starts again; setLoading(false)
            // leaves the toast flag as it is.
            setToastVisibility(true)

        _isLoading.value = isLoading
    }

    /**
     * Set up spinner appearance. Most cases should use shortcut function [setLoading].
     */
    fun setToastVisibility(isSpinnerVisible: Boolean) {
        _isToastVisible.value = isSpinnerVisible
    }
}
