package com.norletor.iqplayer.workspace.viewmodel

import java.util.UUID

/**
 * This function object combines two IDs into a [Pair].
 */
private object PairOfIdsFunction {
    /**
     * The result keeps argument order: first holds documentId, second holds serviceId.
     */
    suspend operator fun invoke(documentId: UUID, serviceId: UUID): Pair<UUID, UUID> =
        Pair(documentId, serviceId)
}
