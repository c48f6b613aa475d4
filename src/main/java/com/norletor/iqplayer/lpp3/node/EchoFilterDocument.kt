/*
 * Maps a realtime document onto suspend JSON writes and one update listener. Two child nodes are
 * built at construction, a single value under "pa" and a tree under "pg". Every page-level write
 * targets a slash path inside that tree, and the listener wraps each node's changes in a matching
 * update object.
 */
package com.norletor.iqplayer.lpp3.node

import com.norletor.commonplayer.realtime.database.RealtimeNode
import com.norletor.commonplayer.util.kotlin.SerialLauncher

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

class EchoFilterDocument(
    private val documentNode: RealtimeNode,
    private val serialLauncher: SerialLauncher
) {

    private val openPageNode = EchoFilterJsonValueNode(documentNode.getNode("pa"), serialLauncher)
    private val pageGroupsNode = EchoFilterJsonTreeNode(documentNode.getNode("pg"), serialLauncher)

    suspend fun setOpenPage(value: JsonElement) {
        openPageNode.setValue(value)
    }

    suspend fun setPageGroups(value: JsonElement) {
        pageGroupsNode.setValue(value)
    }

    suspend fun setPage(groupId: String, pageId: String, value: JsonElement) {
        pageGroupsNode.setValueAt("$groupId/ps/$pageId", value)
    }

    /**
     * Marks the page by setting the flag "d" to true, so the page data itself stays in place.
     */
    suspend fun setPageSoftDeleted(groupId: String, pageId: String) {
        pageGroupsNode.setValueAt("$groupId/ps/$pageId/d", JsonPrimitive(true))
    }

    suspend fun setPageTitle(groupId: String, pageId: String, value: JsonElement) {
        pageGroupsNode.setValueAt("$groupId/ps/$pageId/ti", value)
    }

    fun setDocumentListener(listener: suspend (EchoFilterDocumentUpdate) -> Unit) {
        openPageNode.setValueListener { value ->
            listener.invoke(EchoFilterOpenPageChanged(value))
        }
        pageGroupsNode.setValueListener { value ->
            listener.invoke(EchoFilterPageGroupsChanged(value))
        }
    }

    /**
     * The page node sits under "ps" of the document root, not inside the "pg" tree that the page
     * writes use.
     */
    fun createEchoFilterPage(pageId: String) =
        EchoFilterPage(documentNode.getNode("ps/${pageId}"), serialLauncher)

}
