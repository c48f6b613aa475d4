/*
 * Drives a page-size popup whose visibility lives in the shared NavigationVisibilityViewModel.
 * Per-size enabled flags come from the interactor's option map. Choosing a size either applies it
 * at once through launcher or holds it in resizeWarningSize until confirmed or dismissed. A second
 * warning follows interactor.pageIdIfTooLarge from construction onward.
 */
package com.norletor.iqplayer.navigation.viewmodel

import com.norletor.commonplayer.util.kotlin.SerialLauncher
import com.norletor.commonplayer.util.kotlin.dropLatestLauncher
import com.norletor.commonplayer.util.kotlin.launchWithStackIn
import com.norletor.commonplayer.util.kotlin.toggle
import com.norletor.iqplayer.navigation.domain.PageSize
import com.norletor.iqplayer.navigation.domain.PageSizeInteractor
import com.norletor.iqplayer.navigation.domain.PageSizeOption
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

class PageSizePopupViewModel(
  private val scope: CoroutineScope,
  private val visibilityViewModel: NavigationVisibilityViewModel,
  private val interactor: PageSizeInteractor,
) {

  val launcher: SerialLauncher = scope.dropLatestLauncher()
  val isVisible: Flow<Boolean> = visibilityViewModel.isPageSizeMenuVisible

  /**
   * The size awaiting confirmation. Null means no resize warning, so setting this both stores the
   * choice and shows the dialog.
   */
  private val resizeWarningSize: MutableStateFlow<PageSize?> = MutableStateFlow(null)
  val isResizeWarningVisible: Flow<Boolean> = resizeWarningSize.map { it != null }

  private val tooLargePageId = MutableStateFlow<UUID?>(null)
  val isTooLargeWarningVisible: Flow<Boolean> = tooLargePageId.map { it != null }

  init {
    interactor
      .pageIdIfTooLarge
      .launchWithStackIn(scope) {
        tooLargePageId.value = it
      }
  }

  val is4x3Enabled: Flow<Boolean> = isPageSizeEnabled(PageSize.To4x3)
  val is16x9Enabled: Flow<Boolean> = isPageSizeEnabled(PageSize.To16x9)
  val is16x9LargeEnabled: Flow<Boolean> = isPageSizeEnabled(PageSize.To16x9Large)

  /**
   * Collected eagerly so setPageSize can read the map synchronously. Until the first emission the
   * map is empty and every selection is ignored.
   */
  private val pageSizeOptions: StateFlow<Map<PageSize, PageSizeOption>> =
    interactor
      .pageSizeOptions
      .stateIn(
        scope,
        SharingStarted.Eagerly,
        emptyMap(),
      )

  fun hide() {
    visibilityViewModel.isPageSizeMenuVisible.value = false
  }

  fun toggle() {
    visibilityViewModel.isPageSizeMenuVisible.toggle()
  }

  fun setPageSize(pageSize: PageSize) {
    // Sizes missing from the map are the disabled ones, so selecting one returns early without
    // hiding the sorter.
    val option = pageSizeOptions.value[pageSize] ?: return

    // A size that is not a simple expansion, such as To4x3, is stored and waits for
    // setPageSizeFromResizeWarning.
    if (option.isSimpleExpansion) {
      launcher.launch {
        interactor.setPageSize(pageSize)
      }
    } else {
      resizeWarningSize.value = pageSize
    }

    visibilityViewModel
      .isPageSorterVisible
      .value = false
  }

  private fun isPageSizeEnabled(pageSize: PageSize): Flow<Boolean> = interactor
    .pageSizeOptions
    .map { it.containsKey(pageSize) }

  fun dismissResizeWarning() {
    resizeWarningSize.value = null
  }

  fun setPageSizeFromResizeWarning() {
    val size = resizeWarningSize.value ?: return
    // Cleared before launching, so a repeated call finds null and returns.
    resizeWarningSize.value = null
    launcher.launch {
      interactor.setPageSize(size)
    }
    visibilityViewModel
      .isPageSorterVisible
      .value = false
  }

  fun dismissTooLargePageWarning() {
    tooLargePageId.value = null
  }

  fun fixTooLargePage() {
    // Clears only the local flag; a later emission from pageIdIfTooLarge shows the warning again.
    tooLargePageId.value = null
    launcher.launch {
      interactor.setPageSize(PageSize.To16x9Large)
    }
  }

  fun dismissWarnings() {
    dismissResizeWarning()
    dismissTooLargePageWarning()
  }

}
