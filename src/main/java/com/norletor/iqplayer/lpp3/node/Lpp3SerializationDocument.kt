/*
 * Translates between domain types and an EchoFilterDocument. Setters turn UUIDs into lower-case
 * strings and domain objects into JSON through AttributeSerialization. The listener turns
 * EchoFilter document updates back into Lpp3Serialization updates, so callers deal only with
 * domain types. Per-page work goes to Lpp3SerializationPage objects that share the same
 * serializer.
 */
package com.norletor.iqplayer.lpp3.node

import com.norletor.iqplayer.lpp3.lesson.PageGroup
import com.norletor.iqplayer.lpp3.lesson.PageGroupEntry
import com.norletor.iqplayer.lpp3.serialization.AttributeSerialization
import com.norletor.iqplayer.util.uuid.toLowerCaseString

import java.util.UUID

import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive

class Lpp3SerializationDocument(
    private val echoFilterDocument: EchoFilterDocument,
    private val attributeSerialization: AttributeSerialization
) {
    /**
     * Page ids travel as lower-case UUID strings wrapped in a JSON primitive, and
     * setPageGroupEntry uses the same form for its keys.
     */
    suspend fun setOpenPage(pageId: UUID) = echoFilterDocument.setOpenPage(JsonPrimitive(pageId.toLowerCaseString()))
    suspend fun setPageGroups(pageGroups: List<PageGroup>) =
        echoFilterDocument.setPageGroups(attributeSerialization.fromPageGroups(pageGroups))

    suspend fun setPageGroupEntry(groupId: UUID, pageGroupEntry: PageGroupEntry) =
        echoFilterDocument.setPage(
            groupId.toLowerCaseString(),
            pageGroupEntry.pageId.toLowerCaseString(),
            attributeSerialization.fromPageGroupEntry(pageGroupEntry)
        )

    /**
     * The entry is marked soft-deleted under its group rather than removed.
     */
    suspend fun clearPageGroupEntry(groupId: UUID, pageId: UUID) =
        echoFilterDocument.setPageSoftDeleted(groupId.toLowerCaseString(), pageId.toLowerCaseString())

    suspend fun setPageGroupEntryTitle(groupId: UUID, pageId: UUID, title: String) =
        echoFilterDocument.setPageTitle(
            groupId.toLowerCaseString(),
            pageId.toLowerCaseString(),
            JsonPrimitive(title)
        )

    /**
     * Only the two EchoFilter update kinds are mapped. jsonPrimitive throws on a non-primitive
     * value, and UUID.fromString throws on content that is not a UUID. A null page-group result
     * becomes an empty list.
     */
    fun setDocumentListener(listener: suspend (Lpp3SerializationDocumentUpdate) -> Unit) =
        echoFilterDocument.setDocumentListener { update ->
            listener(
                when (update) {
                    is EchoFilterOpenPageChanged -> Lpp3SerializationOpenPageChanged(
                        UUID.fromString(update.value.jsonPrimitive.content)
                    )
                    is EchoFilterPageGroupsChanged -> Lpp3SerializationPageGroupsChanged(
                        attributeSerialization.toPageGroups(update.value) ?: emptyList()
                    )
                }
            )
        }

    /**
     * Each call builds a new page object on a new EchoFilter page, keyed by the lower-case page
     * id.
     */
    fun setupLpp3SerializationPage(pageId: UUID): Lpp3SerializationPage =
        Lpp3SerializationPage(
            echoFilterDocument.createEchoFilterPage(pageId.toLowerCaseString()),
            attributeSerialization
        )
}
