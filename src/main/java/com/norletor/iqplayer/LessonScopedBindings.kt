/*
 * Binds each lesson-scoped UI part to its matching view model in the given coroutine scope, one
 * after another in a fixed order.
 */
package com.norletor.iqplayer

import com.norletor.iqplayer.template.bindTemplates
import kotlinx.coroutines.CoroutineScope

internal suspend fun bindLessonScopedUi(ui: LessonScopedUI, scope: CoroutineScope, models: LessonScopedViewModels) {
    ui.classPanelToolbarUI.bind(scope, models.classPanelToolbar)
    ui.htmlWidgetsUI.bind(scope, models.htmlWidgets)
    ui.labUI.bind(scope, models.lab)
    ui.newPageBackgroundUI.bind(scope, models.pageBackground)
    // The page sorter uses the same page background model as the new-page background UI.
    ui.pageSorterPageBackgroundUI.bind(scope, models.pageBackground)
    bindTemplates(scope, ui.templateUI, models.template)
    ui.workspaceUI.bind(scope, models.workspace)
}
