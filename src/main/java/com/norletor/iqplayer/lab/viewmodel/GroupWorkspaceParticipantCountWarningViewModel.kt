/*
 * Shows a warning only while the activity is a workspace activity with fewer than two students.
 * The two input flows are combined in the given scope from construction onward, and each result is
 * written into the state flow exposed as isVisible.
 */
package com.norletor.iqplayer.lab.viewmodel

import com.norletor.commonplayer.ui.VisibilitySource
import com.norletor.commonplayer.util.kotlin.launchAndLogErrorIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged

class GroupWorkspaceParticipantCountWarningViewModel(
    scope: CoroutineScope,
    isWorkspaceActivity: Flow<Boolean>,
    studentCount: Flow<Int>
) : VisibilitySource {

    private val _inhibitActivityLaunch = MutableStateFlow(false)
    /**
     * Starts false, so the warning stays hidden until both source flows have emitted, since
     * combine waits for a value from each.
     */
    override val isVisible: Flow<Boolean> = _inhibitActivityLaunch

    init {
        combine(isWorkspaceActivity, studentCount) { isWorkspaceActivity, studentCount ->
            val inhibitActivityLaunch = isWorkspaceActivity && studentCount < 2
            _inhibitActivityLaunch.value = inhibitActivityLaunch
        }
            .distinctUntilChanged()
            .launchAndLogErrorIn(scope)
    }
}
