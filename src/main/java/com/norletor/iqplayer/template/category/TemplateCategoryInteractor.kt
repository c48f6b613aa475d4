/*
 * Loads a category's template data and wraps each entry in a TemplateItemInteractor that shares
 * this interactor's navigator, context and whiteboard callback.
 */
package com.norletor.iqplayer.template.category

import com.norletor.commonplayer.util.android.ApplicationContext
import com.norletor.iqplayer.lesson.domain.LessonNavigator
import com.norletor.iqplayer.template.source.TemplateCategory
import com.norletor.iqplayer.template.source.TemplateDataListAdapter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

class TemplateCategoryInteractor(
    private val templateDataListAdapter: TemplateDataListAdapter,
    internal val lessonNavigator: LessonNavigator,
    internal val context: ApplicationContext,
    internal val autoStartSharedWhiteboard: () -> Unit
) {
    fun templateList(category: TemplateCategory): Flow<List<TemplateItemInteractor>> {
        // The flow is cold, so every collection calls loadTemplateList again and emits exactly one
        // list. An empty load emits an empty list, and a thrown error reaches the collector.
        return flow {
            emit(templateDataListAdapter.loadTemplateList(category))
        }.map { it.map { templateData -> TemplateItemInteractor(templateData, lessonNavigator, context, autoStartSharedWhiteboard) } }
    }
}
