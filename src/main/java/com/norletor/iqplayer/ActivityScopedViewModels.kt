/*
 * Collects the view models created by createAndBindActivityScopedUI, one for each ActivityScopedUI
 * controller except externalFilesError.
 */
package com.norletor.iqplayer

import com.norletor.commonplayer.viewmodel.VisibilityViewModel
import com.norletor.iqplayer.workspace.viewmodel.NoNetworkViewModel
import com.norletor.iqplayer.workspace.viewmodel.NotebookCopyNotificationViewModel
import com.norletor.iqplayer.workspace.viewmodel.OfflineModeViewModel
import com.norletor.iqplayer.workspace.viewmodel.UsbErrorViewModel

/**
 * Two fields share the VisibilityViewModel type, so only their names tell them apart.
 */
internal data class ActivityScopedViewModels(
    val offlineMode: OfflineModeViewModel,
    val noNetwork: NoNetworkViewModel,
    val usbError: UsbErrorViewModel,
    val notEnoughDiskSpace: VisibilityViewModel,
    val pdfImportFailure: VisibilityViewModel,
    val notebookCopyNotification: NotebookCopyNotificationViewModel
)
