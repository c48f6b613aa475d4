/*
 * Decides whether touches on the open page are consumed, using that page's stored activity info
 * and the latest student count. The init block combines the page-id and student-count flows in the
 * given scope, records the page and re-evaluates on each emission. addActivityJsonInfo stores info
 * and re-evaluates only for the page already open, using the last count seen. currentPageId,
 * lastStudentCount and the info map are shared by both paths.
 */
package com.norletor.iqplayer.lab.glue

import com.norletor.iqplayer.lab.domain.ActivityJsonInfo
import com.norletor.iqplayer.lesson.domain.LabActivityType
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import timber.log.Timber

/**
 * Tracks the open page and the student count and intercepts touches on group workspace pages
 * while fewer than two students are present.
 */
class LabActivityInfoInteractor(
    scope: CoroutineScope,
    openPageId: Flow<UUID>,
    getStudentCount: MutableStateFlow<Int>,
    private val setConsumeTouch: (Boolean) -> Unit,
    private val addTouchInterceptEvent: () -> Unit,
    private val clearTouchInterceptEvents: () -> Unit
) {

    private var currentPageId: UUID? = null
    private var lastStudentCount: Int = 0

    private val activityInfoByPageId = mutableMapOf<UUID, ActivityJsonInfo>()

    init {
        combine(openPageId, getStudentCount) { uuid, studentCount ->
            currentPageId = uuid
            checkLabTypeAndStudents(studentCount)
            // Saved only after the check, so a later info arrival reuses this count.
            lastStudentCount = studentCount
        }.distinctUntilChanged()
            .launchIn(scope)
    }

    /**
     * On a WORKSPACE page it records an intercept event, then consumes touches only below two
     * students: a count of 1 consumes, while 2 stops consuming and clears events. Any other type,
     * or a page with no info yet, clears events and stops consuming.
     */
    fun checkLabTypeAndStudents(newStudentCount: Int) {
        val isCurrentExerciseIsOneStudentPerBoard =
            activityInfoByPageId[currentPageId]?.labActivityType == LabActivityType.WORKSPACE

        Timber.d("LabActivityInfoInteractor touch intercept: ${isCurrentExerciseIsOneStudentPerBoard && newStudentCount < 2}")

        if (isCurrentExerciseIsOneStudentPerBoard) {
            addTouchInterceptEvent()
            val shouldIntercept = newStudentCount < 2
            setConsumeTouch(shouldIntercept)

            if (!shouldIntercept) {
                clearTouchInterceptEvents()
            }
        } else {
            clearTouchInterceptEvents()
            setConsumeTouch(false)
        }
    }

    fun addActivityJsonInfo(pageId: UUID, activityJsonInfo: ActivityJsonInfo) {
        activityInfoByPageId[pageId] = activityJsonInfo

        // Info for any other page is only stored and takes effect once that page is emitted as
        // open.
        if (pageId == currentPageId) {
            checkLabTypeAndStudents(lastStudentCount)
        }
    }

}
