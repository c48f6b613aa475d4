/*
 * Position of a page in the manifest: a zero-based group index and a zero-based page index within
 * that group.
 */
package com.norletor.iqplayer.notebook.adapter.internal.reading

internal data class NfmPageLocation(
    val groupIndex: Int,
    val pageIndex: Int,
)
