/*
 * Holds the enabled and selected state of one student row, updated from the isEditing flow in the
 * given scope. Enabled follows the latest editing value. Selection can change only while enabled,
 * and it is reset when editing turns off.
 */
package com.norletor.notebookplayer.classpanel.server.ui.studentlist

import com.norletor.commonplayer.util.kotlin.launchWithStackIn
import com.norletor.notebookplayer.classpanel.server.domain.Student
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull

class StudentViewModel(
    scope: CoroutineScope,
    val isEditing: Flow<Boolean>,
    val student: Student,
) {
    /**
     * Starts as null so that isEnabled emits nothing until isEditing delivers its first value.
     */
    private val _isEnabled = MutableStateFlow<Boolean?>(null)
    val isEnabled: Flow<Boolean> = _isEnabled.filterNotNull()

    private val _isSelected = MutableStateFlow(false)
    val isSelected: StateFlow<Boolean> = _isSelected

    init {
        // Leaving edit mode disables the student and clears its selection.
        isEditing.launchWithStackIn(scope) { isEditing ->
            _isEnabled.value = isEditing
            if (!isEditing) {
                _isSelected.value = false
            }
        }
    }

    fun setSelected(isSelected: Boolean) {
        if (_isEnabled.value != true) return
        _isSelected.value = isSelected
    }
}
