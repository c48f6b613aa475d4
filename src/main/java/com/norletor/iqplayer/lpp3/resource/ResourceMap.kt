package com.norletor.iqplayer.lpp3.resource

import java.util.UUID

// Maps local resource IDs to CS IDs and back
interface ResourceMap {
    /**
     * Returns null when the resource is known only by its CS ID.
     */
    suspend fun lookupCsId(resourceId: UUID): UUID?

    suspend fun lookupResourceId(csId: UUID): UUID?
}
