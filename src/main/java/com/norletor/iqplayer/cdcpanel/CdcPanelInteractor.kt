/*
 * Hands widget insertions to the content inserter and exposes, unchanged, the flow that says
 * whether workspace interaction is enabled.
 */
package com.norletor.iqplayer.cdcpanel

import com.norletor.iqplayer.insertion.domain.ContentInserter
import com.norletor.iqplayer.insertion.domain.DeferredImageResource
import com.norletor.iqplayer.lesson.domain.AddonWidgetInfo

import kotlinx.coroutines.flow.Flow

class CdcPanelInteractor(
  private val contentInserter: ContentInserter,
  val isWorkspaceInteractionEnabled: Flow<Boolean>
) {
  fun insertWidget(
    resource: DeferredImageResource,
    addonWidgetInfo: AddonWidgetInfo
  ) {
    contentInserter.insertWidget(resource, addonWidgetInfo)
  }
}
