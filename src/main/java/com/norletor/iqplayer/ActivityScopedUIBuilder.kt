/*
 * Builds the workspace activity's overlay and notification controllers, each bound to one view
 * from the shared WhiteboardActivityBinding and, in most cases, to a freshly created view model.
 * createAndBindLoadingUI handles the loading screen on its own and returns just that pair.
 * createAndBindActivityScopedUI wires the remaining controllers and returns them as two bundles,
 * controllers first and view models second. Only the offline-mode and no-network view models draw
 * on ActivityScopedInteractors.
 */
package com.norletor.iqplayer

import android.content.res.Resources

import androidx.lifecycle.LifecycleOwner

import com.norletor.commonplayer.viewmodel.VisibilityViewModel
import com.norletor.iqplayer.databinding.WhiteboardActivityBinding
import com.norletor.iqplayer.template.externalfiles.ExternalFilesErrorUI
import com.norletor.iqplayer.workspace.ui.LoadingUI
import com.norletor.iqplayer.workspace.ui.NoNetworkUI
import com.norletor.iqplayer.workspace.ui.NotEnoughDiskSpaceUI
import com.norletor.iqplayer.workspace.ui.NotebookCopyNotificationUI
import com.norletor.iqplayer.workspace.ui.OfflineModeUI
import com.norletor.iqplayer.workspace.ui.PdfImportFailureUI
import com.norletor.iqplayer.workspace.ui.UsbErrorUI
import com.norletor.iqplayer.workspace.viewmodel.LoadingViewModel
import com.norletor.iqplayer.workspace.viewmodel.NoNetworkViewModel
import com.norletor.iqplayer.workspace.viewmodel.NotebookCopyNotificationViewModel
import com.norletor.iqplayer.workspace.viewmodel.OfflineModeViewModel
import com.norletor.iqplayer.workspace.viewmodel.UsbErrorViewModel

import kotlin.Pair

import kotlinx.coroutines.CoroutineScope

/**
 * The view model is returned next to the controller so the caller keeps a handle to it after it is
 * bound to binding.workspaceLoading.
 */
internal fun createAndBindLoadingUI(
    scope: CoroutineScope,
    lifecycleOwner: LifecycleOwner,
    binding: WhiteboardActivityBinding,
): Pair<LoadingUI, LoadingViewModel> {
    val loadingViewModel = LoadingViewModel()
    val loadingUI = LoadingUI(scope, lifecycleOwner, binding.workspaceLoading, loadingViewModel)
    return loadingUI to loadingViewModel
}

/**
 * No controller or view model here depends on another, only on the arguments passed in, so the
 * blocks below can be reordered freely.
 */
internal fun createAndBindActivityScopedUI(
    scope: CoroutineScope,
    lifecycleOwner: LifecycleOwner,
    binding: WhiteboardActivityBinding,
    resources: Resources,
    interactors: ActivityScopedInteractors,
): Pair<ActivityScopedUI, ActivityScopedViewModels> {
    // Takes resources rather than a scope and view model, which is why no view model for it
    // appears in ActivityScopedViewModels. It uses the same workspaceImportFailureNotification
    // view as pdfImportFailureUI below.
    val externalFilesErrorUI = ExternalFilesErrorUI(
        binding.workspaceImportFailureNotification,
        resources,
    )

    // Offline mode and no-network are the only view models built from interactors; the others are
    // constructed with no arguments.
    val offlineModeViewModel = OfflineModeViewModel(interactors.offlineModeInteractor)
    val offlineUI = OfflineModeUI(
        scope,
        lifecycleOwner,
        binding.offlineModeOverlayView,
        offlineModeViewModel
    )

    val noNetworkViewModel = NoNetworkViewModel(interactors.noNetworkInteractor)
    val noNetworkUI = NoNetworkUI(
        scope,
        lifecycleOwner,
        binding.internetRequirementNotificationFileSync,
        noNetworkViewModel
    )

    val usbErrorViewModel = UsbErrorViewModel()
    val usbErrorUI = UsbErrorUI(
        scope,
        lifecycleOwner,
        binding.usbError,
        usbErrorViewModel
    )

    // Disk-space and PDF-failure warnings each get a separate VisibilityViewModel instance even
    // though they share a type.
    val notEnoughDiskSpaceViewModel = VisibilityViewModel()
    val notEnoughDiskSpaceUI = NotEnoughDiskSpaceUI(
        scope,
        lifecycleOwner,
        binding.notEnoughSpaceWarning,
        notEnoughDiskSpaceViewModel
    )

    val pdfImportFailureViewModel = VisibilityViewModel()
    val pdfImportFailureUI = PdfImportFailureUI(
        scope,
        lifecycleOwner,
        binding.workspaceImportFailureNotification,
        pdfImportFailureViewModel,
    )

    val notebookCopyNotificationViewModel = NotebookCopyNotificationViewModel()
    val notebookCopyNotificationUI = NotebookCopyNotificationUI(
        scope,
        lifecycleOwner,
        binding.pdfConvertedToNotebookToast,
        notebookCopyNotificationViewModel,
    )

    // Named arguments keep each controller tied to its field, since the order is not checked
    // beyond the types.
    val ui = ActivityScopedUI(
        externalFilesError = externalFilesErrorUI,
        offlineMode = offlineUI,
        noNetwork = noNetworkUI,
        usbError = usbErrorUI,
        notEnoughDiskSpace = notEnoughDiskSpaceUI,
        pdfImportFailure = pdfImportFailureUI,
        notebookCopyNotification = notebookCopyNotificationUI,
    )

    // notEnoughDiskSpace and pdfImportFailure are both VisibilityViewModel, so swapping these two
    // arguments would still compile.
    val viewModels = ActivityScopedViewModels(
        offlineMode = offlineModeViewModel,
        noNetwork = noNetworkViewModel,
        usbError = usbErrorViewModel,
        notEnoughDiskSpace = notEnoughDiskSpaceViewModel,
        pdfImportFailure = pdfImportFailureViewModel,
        notebookCopyNotification = notebookCopyNotificationViewModel,
    )

    // The infix to builds the Pair: first holds the controllers, second the view models.
    return ui to viewModels
}
