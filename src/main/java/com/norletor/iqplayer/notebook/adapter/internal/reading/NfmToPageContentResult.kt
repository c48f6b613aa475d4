/*
 * Holds what reading an NFM page produces: its page content, resource paths keyed by UUID, and CDC
 * source paths.
 */
package com.norletor.iqplayer.notebook.adapter.internal.reading

import com.norletor.iqplayer.notebook.adapter.internal.PageContentData
import java.util.UUID

internal data class NfmToPageContentResult(
    val pageContentData: PageContentData,
    val resourcePathById: Map<UUID, String>,
    val cdcSourcePaths: Map<CdcTypeAndVersion, String>,
)
