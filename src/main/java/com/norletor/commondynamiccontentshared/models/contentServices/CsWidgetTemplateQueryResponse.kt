package com.norletor.commondynamiccontentshared.models.contentServices

/**
 * Data object for receiving the page of query results from Content Services for widget templates
 */
data class CsWidgetTemplateQueryResponse(
    /**
     * List of result objects
     */
    val data: List<CsWidgetTemplate>,

    /**
     * How many widget templates were added
     */
    val numWidgetsAdded: Long,

    /**
     * A token to make the next page of results available
     */
    val nextPageToken: String? = null
)
