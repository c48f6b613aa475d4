/*
 * Reserves the next annotation z-index on the whiteboard workspace at every call and returns its
 * value.
 */
package com.norletor.iqplayer

internal class ContentInserterZIndexProvider(
    private val lessonScopedUI: LessonScopedViewModelsRequiredUI
) : Function0<Double> {
    override fun invoke(): Double {
        return lessonScopedUI.workspace.whiteboard.workspace.reserveNextAnnotationZIndex().get()
    }
}
