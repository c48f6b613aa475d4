/*
 * Gives the content panel its domain operations by exposing connectivity as a flow, forwarding
 * panel-open events to analytics and delegating image insertion.
 */
package com.norletor.iqplayer.contentpanel.interactor

import com.norletor.iqplayer.analytics.domain.Analytics
import com.norletor.iqplayer.insertion.domain.ContentInserter
import com.norletor.iqplayer.insertion.domain.ImageResource

import java.util.UUID

import kotlinx.coroutines.flow.Flow

class ContentPanelInteractor(
    val isNetworkConnected: Flow<Boolean>,
    private val contentInserter: ContentInserter,
    private val analytics: Analytics,
) {
    fun trackContentPanelOpened() {
        analytics.trackContentPanelOpened()
    }

    /**
     * Returns the UUID produced by the inserter.
     */
    fun insertImage(resource: ImageResource): UUID = contentInserter.insertImage(resource)
}
