/*
 * Builds a one-page LPP JSON document from a realtime collaboration space. createPageLpp awaits
 * the session, waits for the page's meta node and then its page node to hold non-empty maps, reads
 * the resource map once, and fills the Template placeholders of a fixed JSON template.
 */
package com.norletor.iqplayer.labconversion.adapter

import com.norletor.commonplayer.realtime.database.singleValueChangeEvent
import com.norletor.commonplayer.realtime.database.valueChangeEvents
import com.norletor.commonplayer.realtime.messaging.RealtimeMessagingSession
import com.norletor.iqplayer.util.json.toJson
import com.norletor.iqplayer.util.string.joinTrimmedLines
import com.norletor.iqplayer.util.uuid.toLowerCaseString
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull
import java.util.UUID

class LppDocumentCreator(
    private val realtimeMessagingSession: Deferred<RealtimeMessagingSession>,
    private val sessionId: String
) {
    suspend fun createPageLpp(pageId: UUID): String {
        val collaborationSpace = realtimeMessagingSession.await().getCollaborationSpace(sessionId)

        val pageNode = collaborationSpace
            .getNode("pages")
            .getNode(pageId.toLowerCaseString())
        val metaNode = pageNode.getNode("meta")

        // Wait for the first non-empty value of the page meta, then of the page itself
        val pageContent = withTimeoutOrNull(60 * 1_000L) {
            metaNode.valueChangeEvents.first { !it.map.isNullOrEmpty() }
        }?.map

        // The two timeouts run one after another, so the total wait can reach 65 seconds.
        val pageNodeContent = withTimeoutOrNull(5 * 1_000L) {
            pageNode
                .valueChangeEvents
                .first { !it.map.isNullOrEmpty() }
        }?.map

        // A timeout gives null, so this check covers both nodes that never filled and nodes that
        // are empty; the meta map serves only as this check.
        if (pageContent.isNullOrEmpty() || pageNodeContent.isNullOrEmpty()) {
            throw Exception("LPP missing")
        }

        // A null resource map is serialised as an empty map through orEmpty below.
        val resourceMap = collaborationSpace
            .getNode("resourceMap")
            .singleValueChangeEvent()
            .map

        // Enum toString gives the constant name, so each placeholder is text such as PAGE_ID;
        // replace swaps every occurrence, filling both the page field and the pages key.
        return LPP_DOCUMENT_TEMPLATE
            .replace(Template.PAGE_ID.toString(), pageId.toLowerCaseString())
            .replace(Template.PAGE_CONTENT.toString(), pageNodeContent.toJson())
            .replace(Template.RESOURCE_MAP.toString(), resourceMap.orEmpty().toJson())
    }
}

// Placeholders are the Template names, replaced in createPageLpp
private val LPP_DOCUMENT_TEMPLATE = """
        {
          "meta":{
            "title":"ignored"
          },
          "page":"${Template.PAGE_ID}",
          "pages":{
            "${Template.PAGE_ID}":${Template.PAGE_CONTENT}
          },
          "pageGroups":{},
          "version":{
            "minVersion":"1.1.0",
            "creator":{
              "name":"ignored",
              "version":"ignored"
            }
          },
          "resourceMap":${Template.RESOURCE_MAP}
        }
        """.joinTrimmedLines()
