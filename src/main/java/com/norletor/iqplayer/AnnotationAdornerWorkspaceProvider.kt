/*
 * Supplies the whiteboard workspace, read afresh from the lesson-scoped UI on every call rather
 * than cached.
 */
package com.norletor.iqplayer

import com.norletor.bindings.whiteboard.IWorkspace

internal class AnnotationAdornerWorkspaceProvider(
    private val lessonScopedUI: LessonScopedViewModelsRequiredUI
) : Function0<IWorkspace> {
    override fun invoke(): IWorkspace {
        return lessonScopedUI.workspace.whiteboard.workspace
    }
}
