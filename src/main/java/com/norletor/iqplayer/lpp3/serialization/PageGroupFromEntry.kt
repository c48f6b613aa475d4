/*
 * Builds a page group from one page-group entry whose key is the group UUID, returning null when
 * none of its page entries convert.
 */
package com.norletor.iqplayer.lpp3.serialization

import com.norletor.iqplayer.lpp3.lesson.PageGroup
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import java.util.UUID

internal suspend fun AttributeSerializationImpl.pageGroupFromEntry(
    entry: Map.Entry<String, JsonElement>,
    pageGroupJson: JsonObject
): PageGroup? {
    // A malformed key makes UUID.fromString throw, a missing "ps" throws at !!, and a missing "ti"
    // gives an empty title.
    val pageGroup = PageGroup(
        groupId = UUID.fromString(entry.key),
        title = pageGroupJson.getStringOrNull("ti").orEmpty(),
        index = pageGroupJson.getInt("ix"),
        pages = pageGroupJson["ps"]?.jsonObject!!.entries.mapNotNull { (pageGroupEntryId, pageGroupEntryJson) ->
            toPageGroupEntry(pageGroupEntryId, pageGroupEntryJson)
        }
    )
    return if (pageGroup.pages.isNotEmpty()) pageGroup else null
}
