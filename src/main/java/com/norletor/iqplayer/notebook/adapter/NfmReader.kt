/*
 * Reads a notebook file's manifest, a page by group and page index, and resources by id or path.
 */
package com.norletor.iqplayer.notebook.adapter

import java.util.UUID

internal interface NfmReader {
    fun readManifest(): NfmManifest
    fun readPage(groupIndex: Int, pageIndex: Int): NfmPage
    fun extractResource(resourceId: UUID): String
    fun extractResource(resourcePath: String): String
}
