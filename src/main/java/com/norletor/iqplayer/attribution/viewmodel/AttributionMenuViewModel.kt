/*
 * Tracks which attribution panel to show for an annotation and who created and last edited it,
 * exposing these as flows. The init block caches the latest non-null page from the interactor, and
 * updateAttributionUi reads that cache, so calls made before the first page arrives just hide the
 * panel. updateAnnotationAttribution only forwards to the interactor, and expandView only switches
 * the view.
 */
package com.norletor.iqplayer.attribution.viewmodel

import com.norletor.commonplayer.util.kotlin.launchAndLogErrorIn
import com.norletor.iqplayer.attribution.AttributionInteractor
import com.norletor.iqplayer.attribution.AttributionPage
import com.norletor.iqplayer.attribution.participants.AttributionParticipant

import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull

class AttributionMenuViewModel(
  scope: CoroutineScope,
  private val interactor: AttributionInteractor
) {
  private val _activeView = MutableStateFlow(AttributionView.NONE)
  val activeView: Flow<AttributionView> = _activeView
  private val _creator = MutableStateFlow<AttributionParticipant?>(null)
  internal val creator: Flow<AttributionParticipant?> = _creator
  private val _lastEditor = MutableStateFlow<AttributionParticipant?>(null)
  internal val lastEditor: Flow<AttributionParticipant?> = _lastEditor

  private lateinit var attributionPage: AttributionPage

  init {
    interactor.attributionPage.filterNotNull().launchAndLogErrorIn(scope) { attributionPage ->
      this.attributionPage = attributionPage
    }
  }

  fun updateAttributionUi(annotationId: UUID) {
    if (!::attributionPage.isInitialized) {
      hideAttribution()
      return
    }

    val attribution = attributionPage.getAnnotationAttribution(annotationId)

    if (attribution == null) {
      hideAttribution()
    } else {
      val creatorId = attribution.creatorId
      val editorId = attribution.lastEditorId

      // Expanded when either id is missing or both match; e.g. creator A with editor B gives
      // compact, while A with A gives expanded.
      if (creatorId == null || editorId == null || creatorId == editorId) {
        setExpandedViewVisible()
      } else {
        setCompactViewVisible()
      }

      _creator.value = creatorId?.let { attributionPage.getParticipant(it) }

      // The last editor stays null when it equals the creator, so the same participant is not
      // shown twice.
      _lastEditor.value = editorId?.takeIf { it != creatorId }
        ?.let { attributionPage.getParticipant(it) }
    }
  }

  fun updateAnnotationAttribution(annotationId: UUID) {
    interactor.updateAnnotationAttribution(annotationId)
  }

  fun expandView() {
    setExpandedViewVisible()
  }

  private fun setCompactViewVisible() {
    _activeView.value = AttributionView.COMPACT
  }

  private fun setExpandedViewVisible() {
    _activeView.value = AttributionView.EXPANDED
  }

  /**
   * Clears both participants along with the view so stale names do not linger after a miss.
   */
  private fun hideAttribution() {
    _creator.value = null
    _lastEditor.value = null
    _activeView.value = AttributionView.NONE
  }
}
