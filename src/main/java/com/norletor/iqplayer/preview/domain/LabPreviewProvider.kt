/*
 * Renders lab preview images as raw bytes from a LabPreviewInfo, including a participant-count
 * warning variant.
 */
package com.norletor.iqplayer.preview.domain

interface LabPreviewProvider {

  suspend fun getLabPreview(labPreviewInfo: LabPreviewInfo): ByteArray

  suspend fun getGroupWorkspaceParticipantCountWarningPreview(labPreviewInfo: LabPreviewInfo): ByteArray
}
