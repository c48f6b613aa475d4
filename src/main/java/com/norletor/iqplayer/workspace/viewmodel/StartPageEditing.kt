/*
 * Starts editing a page by giving it a content source fed from the view model's page content
 * channel, with every event tagged by StartPageEditingFlow.
 */
package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.iqplayer.lesson.domain.CwbAssetLessonResource
import com.norletor.iqplayer.lesson.domain.SourceMarkedInteractivePage
import kotlinx.coroutines.flow.consumeAsFlow

internal suspend fun WorkspaceViewModel.startPageEditing(page: SourceMarkedInteractivePage) {
    // consumeAsFlow allows only one collection of the channel, and ending that collection cancels
    // the channel; the lambda turns each engine asset id into a CwbAssetLessonResource.
    page.editPageContent(
        LoadingContentSource(
            StartPageEditingFlow(
                pageContentChannel.consumeAsFlow(),
            ),
            { engineAssetId ->
                CwbAssetLessonResource(engineAssetId)
            }
        )
    )
}
