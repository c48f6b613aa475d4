/*
 * Serves two kinds of lab preview, a plain one and a participant-count warning. Each is made by
 * creating a new LabPreviewGeneration for the context and returning its bytes.
 */
package com.norletor.iqplayer.preview.glue

import android.content.Context
import com.norletor.iqplayer.preview.domain.LabPreviewInfo
import com.norletor.iqplayer.preview.domain.LabPreviewProvider

/**
 * Draws lab previews as PNG bytes, each request in a new LabPreviewGeneration.
 */
internal class LabPreviewBitmapGenerator(private val context: Context) : LabPreviewProvider {
    /**
     * No state is kept between requests.
     */
    override suspend fun getLabPreview(labPreviewInfo: LabPreviewInfo): ByteArray =
        LabPreviewGeneration(context).generatePreviewStream(labPreviewInfo)

    override suspend fun getGroupWorkspaceParticipantCountWarningPreview(labPreviewInfo: LabPreviewInfo): ByteArray =
        LabPreviewGeneration(context).generateWarningPreviewStream(labPreviewInfo)
}
