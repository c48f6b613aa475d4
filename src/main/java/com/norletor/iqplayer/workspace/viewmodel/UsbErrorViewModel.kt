/*
 * Holds the current USB error in a state flow that starts at NONE and is written by setError and
 * clearError.
 */
package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.commonplayer.ui.VisibilitySource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map

class UsbErrorViewModel : VisibilitySource {

    private val _error = MutableStateFlow(UsbError.NONE)
    val error: Flow<UsbError> = _error

    /**
     * True exactly while the held error is anything but NONE.
     */
    override val isVisible: Flow<Boolean> = error.map { it != UsbError.NONE }

    fun setError(usbError: UsbError) {
        _error.value = usbError
    }

    fun clearError() {
        _error.value = UsbError.NONE
    }
}
