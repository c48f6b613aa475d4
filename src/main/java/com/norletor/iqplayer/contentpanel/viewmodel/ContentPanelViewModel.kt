/*
 * Holds the content panel's state as flows, namely visibility, the selected tab, web-search
 * availability and a stream of unsupported-image events, and forwards inserts and open tracking to
 * ContentPanelInteractor. At construction it starts collecting network state in the given scope.
 * The panel starts hidden with the web tab selected.
 */
package com.norletor.iqplayer.contentpanel.viewmodel

import com.norletor.commonplayer.ui.VisibilitySource
import com.norletor.commonplayer.util.kotlin.launchAndLogErrorIn
import com.norletor.iqplayer.contentpanel.interactor.ContentPanelInteractor
import com.norletor.iqplayer.contentpanel.interactor.ContentPanelWorkspaceFacade
import com.norletor.iqplayer.insertion.domain.ImageResource
import com.norletor.iqplayer.lesson.domain.BytesLessonResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.onEach

class ContentPanelViewModel(
  val scope: CoroutineScope,
  val contentPanelInteractor: ContentPanelInteractor,
  contentPanelWorkspaceFacade: ContentPanelWorkspaceFacade,
  ) : VisibilitySource {

  /**
   * Emits Unit once for every unsupported image error, including repeated ones.
   */
  private val _unsupportedImageError = MutableSharedFlow<Unit?>(extraBufferCapacity = 1)
  /**
   * With one slot of extra buffer, tryEmit can hold one event while a collector is busy; a second
   * event before it is consumed is dropped.
   */
  val unsupportedImageError: Flow<Unit?> = _unsupportedImageError

  /**
   * Drives whether the command bar button is shown at all.
   */
  val contentPanelButtonVisible = contentPanelWorkspaceFacade.workspaceInteractionEnabled

  private val _webTabSelected = MutableStateFlow(true)
  val webTabSelected: Flow<Boolean> = _webTabSelected

  private val _webSearchUnavailable = MutableStateFlow(false)
  /**
   * True only while the network is down and the web tab is selected; when offline on the board
   * tab, it is false.
   */
  val webSearchUnavailable = _webSearchUnavailable.combine(webTabSelected) { a, b -> a && b }

  init {
    // Web search is unavailable while there is no network connection.
    contentPanelInteractor.isNetworkConnected.onEach {
      _webSearchUnavailable.value = !it
    }.launchAndLogErrorIn(scope)
  }

  private val _isVisible = MutableStateFlow(false)
  override val isVisible: Flow<Boolean> = _isVisible

  fun selectBoardContent() {
    _webTabSelected.value = false
  }

  fun selectWebSearch() {
    _webTabSelected.value = true
  }

  /**
   * Each call records an opening, even when the panel is already visible.
   */
  fun show() {
    _isVisible.value = true
    contentPanelInteractor.trackContentPanelOpened()
  }

  fun hide() {
    _isVisible.value = false
  }

  /**
   * Toggling opens through show, so tracking fires only when the panel goes from hidden to
   * visible.
   */
  fun toggle() {
    when (_isVisible.value) {
      true -> hide()
      false -> show()
    }
  }

  fun showUnsupportedImageError() {
    _unsupportedImageError.tryEmit(Unit)
  }

  /**
   * Wraps the raw bytes with their MIME type, adds the pixel size and hands the result to the
   * interactor.
   */
  fun insertImage(type: String, width: Int, height: Int, byteArray: ByteArray) {
    val resource = BytesLessonResource(type, byteArray)
    val imageResource = ImageResource(width, height, resource)
    contentPanelInteractor.insertImage(imageResource)
  }
}
