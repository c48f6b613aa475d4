/*
 * Index-based view of a notebook manifest, giving each page group's id, title and page count, and
 * each page's id.
 */
package com.norletor.iqplayer.notebook.adapter

import java.util.UUID

internal interface NfmManifest {
    val groupCount: Int
    fun getPageGroupId(groupIndex: Int): UUID
    fun getPageCount(groupIndex: Int): Int
    fun getPageId(groupIndex: Int, pageIndex: Int): UUID
    fun getPageGroupTitle(groupIndex: Int): String
}
