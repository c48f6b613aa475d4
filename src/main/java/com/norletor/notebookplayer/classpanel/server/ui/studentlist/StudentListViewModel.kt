/*
 * Turns the use case's student list into per-student view models, keeps them in a state flow and
 * derives counts, selection and edit-mode flows from that list. The collector started in init
 * rebuilds the view models on every new list, and every derived flow reads from that one list.
 * Selection is held inside each StudentViewModel and combined back into list-level flags. Removal
 * goes back through the use case, whose next emitted list then drives the update.
 */
package com.norletor.notebookplayer.classpanel.server.ui.studentlist

import com.norletor.commonplayer.util.kotlin.launchAndLogError
import com.norletor.commonplayer.util.kotlin.launchWithStackIn
import com.norletor.notebookplayer.classpanel.server.domain.BoardSettingsUseCase
import com.norletor.notebookplayer.classpanel.server.domain.Student
import com.norletor.notebookplayer.classpanel.server.domain.StudentUseCase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn

/**
 * View model for student list.
 */
class StudentListViewModel(
    private val scope: CoroutineScope,
    private val studentUseCase: StudentUseCase,
    boardSettingsUseCase: BoardSettingsUseCase,
) {
    val isEducationPanel: Boolean = boardSettingsUseCase.isEducationPanel()

    private val _studentViewModelList = MutableStateFlow<List<StudentViewModel>>(emptyList())
    val studentViewModelList: Flow<List<StudentViewModel>> = _studentViewModelList

    private val _isEditing = MutableStateFlow(false)

    init {
        // mapLatest cancels a mapping still in progress when a newer student list arrives, so only
        // the latest list is published.
        studentUseCase.studentList
            .mapLatest { studentList -> studentList.toStudentViewModelList() }
            .onEach { list ->
                if (list.isEmpty()) {
                    // Edit mode is reset when the list empties, so a stale true does not return
                    // when students join again.
                    setIsEditing(false)
                }
                _studentViewModelList.value = list
            }
            .launchWithStackIn(scope)
    }

    private val studentViewModelIsSelected: Flow<List<Boolean>> =
        studentViewModelList.toIsSelected()

    /**
     * Example: with three students whose selections are [true, false, true], numParticipants gives
     * 3, numSelected 2, isAnySelected true and isAllSelected false.
     */
    val numParticipants: Flow<Int> = studentViewModelList.map { it.size }
    val numSelected: Flow<Int> = studentViewModelIsSelected.map { it.count { isSelected -> isSelected } }
    val isAnySelected: Flow<Boolean> = studentViewModelIsSelected.map { it.any { isSelected -> isSelected } }
    val isAllSelected: Flow<Boolean> = studentViewModelIsSelected.map { it.all { isSelected -> isSelected } }
    /**
     * Starts as true, so before the first list arrives the panel counts as empty and isEditing
     * stays false.
     */
    val isEmpty: StateFlow<Boolean> = studentViewModelList.map { it.isEmpty() }
        .stateIn(scope, SharingStarted.WhileSubscribed(), true)

    /**
     * Editing is reported only while the list is non-empty; distinctUntilChanged drops repeats
     * when either input changes without changing the result.
     */
    val isEditing: Flow<Boolean> = _isEditing.combine(isEmpty) { editing, empty ->
        editing && !empty
    }.distinctUntilChanged()

    fun setIsEditing(isEditing: Boolean) {
        _isEditing.value = isEditing
    }

    fun selectAll(isSelected: Boolean) {
        _studentViewModelList.value
            .forEach {
                it.setSelected(isSelected)
            }
    }

    fun removeSelected() {
        // Each selected student gets its own coroutine with a 2000 ms timeout, so one slow removal
        // does not hold up the others.
        for (studentViewModel in _studentViewModelList.value) {
            if (studentViewModel.isSelected.value) {
                scope.launchAndLogError {
                    withTimeout(2000L) {
                        studentUseCase.removeStudent(studentViewModel.student)
                    }
                }
            }
        }
    }

    private fun List<Student>.toStudentViewModelList(): List<StudentViewModel> =
        map { student ->
            StudentViewModel(
                scope = scope,
                isEditing = isEditing,
                student = student
            )
        }

    private fun Flow<List<StudentViewModel>>.toIsSelected(): Flow<List<Boolean>> {
        // flatMapLatest drops the old list's selection flows and subscribes to the new list's
        // flows whenever the list changes.
        return flatMapLatest { studentViewModelList ->
            val isSelectedFlows = studentViewModelList.map { it.isSelected }.toList().toTypedArray()
            combine(*isSelectedFlows) { isSelectedList ->
                isSelectedList.toList()
            }
        }
    }
}
