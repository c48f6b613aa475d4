/*
 * Invoking it hands the stored content source to the stored page's editPageContent, suspending
 * until that call returns.
 */
package com.norletor.iqplayer.lesson.domain

class LessonNavigatorAddPage(
    private val addedInteractivePage: InteractivePage,
    private val pageContent: PageContentSource,
) {
    suspend operator fun invoke() {
        addedInteractivePage.editPageContent(pageContent)
    }
}
