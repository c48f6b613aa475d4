/*
 * Forwards each preview refresh or sync request to ContentServicesHelper, always passing the csId
 * fixed at construction, so callers supply at most a page id.
 */
package com.norletor.iqplayer.realtime.glue

import com.norletor.iqplayer.realtime.adapter.CsPreviewRefresher
import com.norletor.iqplayer.util.contentservices.ContentServicesHelper
import com.norletor.iqplayer.util.uuid.toLowerCaseString
import java.util.UUID
import kotlinx.coroutines.CoroutineScope

class CsPreviewRefresherImpl(
    val scope: CoroutineScope,
    val csId: String,
    val contentServicesHelper: ContentServicesHelper
) :
    CsPreviewRefresher {
    override suspend fun refreshDefaultPreview() {
        contentServicesHelper.refreshDefaultPreview(csId)
    }

    override suspend fun refreshPagePreview(pageId: UUID) {
        // The page UUID goes through toLowerCaseString before it reaches the helper, so the helper
        // receives a string rather than the UUID itself.
        contentServicesHelper.refreshPagePreview(csId, pageId.toLowerCaseString())
    }

    override suspend fun syncPagePreviews() {
        contentServicesHelper.syncPagePreviews(csId)
    }
}
