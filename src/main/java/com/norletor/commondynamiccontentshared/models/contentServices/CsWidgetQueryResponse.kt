package com.norletor.commondynamiccontentshared.models.contentServices

/**
 * One page of widgets from Content Services
 */
data class CsWidgetQueryResponse(
    val data: List<CsWidgetResponse>,
    val nextPageToken: String? = null
)
