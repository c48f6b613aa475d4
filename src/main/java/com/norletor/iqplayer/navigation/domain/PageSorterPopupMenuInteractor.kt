/*
 * Starts the page sorter's delete action by running the navigator's deletePage in the supplied
 * scope.
 */
package com.norletor.iqplayer.navigation.domain

import com.norletor.commonplayer.util.kotlin.launchAndLogError
import com.norletor.iqplayer.lesson.domain.LessonNavigator
import kotlinx.coroutines.CoroutineScope

class PageSorterPopupMenuInteractor(
    private val scope: CoroutineScope,
    private val lessonNavigator: LessonNavigator
) {
    fun deletePage(blankNotebookTemplatePath: String) {
        // deletePage returns without waiting for the deletion, so the caller gets no result or
        // error back.
        scope.launchAndLogError {
            lessonNavigator.deletePage(blankNotebookTemplatePath)
        }
    }
}
