/*
 * Acts for one template item by adding its template to a new page or to the open page through
 * LessonNavigator, with the template path and a title. Both ways blank the title when it equals
 * the localized default whiteboard title. Only the new-page way may also start shared-whiteboard
 * sharing. That happens only after the navigator call returns and a session connection check
 * passes.
 */
package com.norletor.iqplayer.template.category

import com.norletor.commonplayer.network.NetworkStatus
import com.norletor.commonplayer.util.android.ApplicationContext
import com.norletor.iqplayer.R
import com.norletor.iqplayer.lesson.domain.LessonNavigator
import com.norletor.iqplayer.template.source.TemplateData
import kotlinx.coroutines.flow.first

class TemplateItemInteractor constructor(
    val templateData: TemplateData,
    private val lessonNavigator: LessonNavigator,
    private val context: ApplicationContext,
    private val autoStartSharedWhiteboard: () -> Unit,
) {
    suspend fun addTemplateToNewPage() {
        // The default whiteboard title is replaced by an empty page title
        val whiteboardTitle = if (templateData.title == context.getString(R.string.navigation_add_whiteboard_title)) {
            ""
        } else
            templateData.title
        lessonNavigator.addTemplateToNewPage(
            templatePath = templateData.templatePath,
            templateTitle = whiteboardTitle
        )

        // Start sharing automatically for the shared whiteboard template when a session is connected
        if (templateData.accessID == R.id.default_shared_whiteboard) {
            // first() suspends until the connection flow emits, then uses that one value; false
            // leaves sharing off.
            val connected = NetworkStatus.wmbSessionConnected.first()
            if (connected) {
                autoStartSharedWhiteboard()
            }
        }
    }

    suspend fun addTemplateToOpenPage() {
        // Same title rule as addTemplateToNewPage, so both ways pass the same title.
        val whiteboardTitle = if (templateData.title == context.getString(R.string.navigation_add_whiteboard_title)) {
            ""
        } else
            templateData.title
        lessonNavigator.addTemplateToOpenPage(
            templatePath = templateData.templatePath,
            templateTitle = whiteboardTitle
        )
    }
}
