/*
 * Shows a notification each time unsupported content is clicked and hides it again: the init block
 * collects the click flow in the given scope and sets visibility true, while dismiss and learnMore
 * set it false.
 */
package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.commonplayer.ui.VisibilitySource
import com.norletor.commonplayer.util.kotlin.launchAndLogErrorIn
import com.norletor.iqplayer.browser.domain.BrowserAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

private const val LEARN_MORE_WEB_LINK = "http://www.vendor.example/kb/171366"

/**
 * Visibility of the notification shown when unsupported content is clicked.
 */
class UnsupportedContentNotificationViewModel(
  scope: CoroutineScope,
  unsupportedClicks: Flow<Unit>,
  private val browserAdapter: BrowserAdapter,
) : VisibilitySource {

  /**
   * Starts hidden; as a StateFlow, a click while already visible sets an equal value and emits
   * nothing new.
   */
  private val _isVisible = MutableStateFlow(false)
  /**
   * Exposed only as a read-only Flow, so callers change visibility only through the click flow,
   * dismiss or learnMore.
   */
  override val isVisible: Flow<Boolean> = _isVisible

  init {
    unsupportedClicks.launchAndLogErrorIn(scope) {
      _isVisible.value = true
    }
  }

  fun dismiss() {
    _isVisible.value = false
  }

  /** Opens the "learn more" link and hides the notification. */
  fun learnMore() {
    browserAdapter.openUrl(LEARN_MORE_WEB_LINK)
    // Hiding happens only after openUrl returns.
    dismiss()
  }
}
