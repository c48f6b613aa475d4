/*
 * Bundles the seven activity-wide controllers built by createAndBindActivityScopedUI into one
 * value, returned alongside the matching ActivityScopedViewModels.
 */
package com.norletor.iqplayer

import com.norletor.iqplayer.template.externalfiles.ExternalFilesErrorUI
import com.norletor.iqplayer.workspace.ui.NoNetworkUI
import com.norletor.iqplayer.workspace.ui.NotEnoughDiskSpaceUI
import com.norletor.iqplayer.workspace.ui.NotebookCopyNotificationUI
import com.norletor.iqplayer.workspace.ui.OfflineModeUI
import com.norletor.iqplayer.workspace.ui.PdfImportFailureUI
import com.norletor.iqplayer.workspace.ui.UsbErrorUI

/**
 * Fields match ActivityScopedViewModels by name, except externalFilesError, which has no view
 * model there.
 */
internal data class ActivityScopedUI(
    val externalFilesError: ExternalFilesErrorUI,
    val offlineMode: OfflineModeUI,
    val noNetwork: NoNetworkUI,
    val usbError: UsbErrorUI,
    val notEnoughDiskSpace: NotEnoughDiskSpaceUI,
    val pdfImportFailure: PdfImportFailureUI,
    val notebookCopyNotification: NotebookCopyNotificationUI
)
