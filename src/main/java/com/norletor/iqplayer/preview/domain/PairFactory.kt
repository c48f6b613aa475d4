/*
 * Exposes the Pair constructor as a suspend function of two UUIDs.
 */
package com.norletor.iqplayer.preview.domain

import java.util.UUID

private val PAIR_FACTORY: suspend (UUID, UUID) -> Pair<UUID, UUID> = ::Pair
