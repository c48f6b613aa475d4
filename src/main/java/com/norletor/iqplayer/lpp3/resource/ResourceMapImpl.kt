/*
 * Keeps a two-way in-memory mapping between local resource IDs and CS IDs, filled lazily by both
 * lookups through the two shared maps. lookupCsId fetches and uploads an unmapped resource, then
 * records the new CS ID in both maps. lookupResourceId records an unknown CS ID as mapped to
 * itself, and both lookups return null for such self-mapped entries.
 */
package com.norletor.iqplayer.lpp3.resource

import com.norletor.iqplayer.lesson.domain.LessonResource
import java.util.UUID

class ResourceMapImpl(
    private val fetchLocalResource: (resourceId: UUID) -> LessonResource,
    private val uploadResource: suspend (localResource: LessonResource) -> UUID
) : ResourceMap {

    private val csIdsByResourceId = mutableMapOf<UUID, UUID>()
    private val resourceIdsByCsId = mutableMapOf<UUID, UUID>()

    override suspend fun lookupCsId(resourceId: UUID): UUID? {
        val csId = csIdsByResourceId[resourceId]
        return when {
            csId == null -> {
                val localResource = fetchLocalResource(resourceId)
                val newCsId = uploadResource(localResource)
                csIdsByResourceId[resourceId] = newCsId
                resourceIdsByCsId[newCsId] = resourceId
                newCsId
            }
            csId == resourceId -> null // mapped to itself: known only by its CS ID
            else -> csId
        }
    }

    override suspend fun lookupResourceId(csId: UUID): UUID? {
        val resourceId = resourceIdsByCsId[csId]
        return when {
            resourceId == null -> {
                // Mapping the CS ID to itself makes a later lookupCsId with this ID return null
                // instead of uploading.
                csIdsByResourceId[csId] = csId
                resourceIdsByCsId[csId] = csId
                null
            }
            resourceId == csId -> null
            else -> resourceId
        }
    }
}
