/*
 * Describes a member with every field made non-null: missing text becomes an empty string, a
 * missing token expiry becomes zero, and missing maps or lists become empty.
 */
package com.norletor.iqplayer.realtime.adapter.messaging

/**
 * This is not a data class, so two instances with equal fields are still unequal.
 */
class RealtimeUserInfo(
    id: String?,
    name: String?,
    clientId: String?,
    accessToken: String?,
    accessTokenExpiryInSeconds: Long?,
    roles: Map<String, String>?,
    metadata: Map<String, String>?,
    discriminators: List<String>?,
) {
    val id: String = id ?: ""
    val name: String = name ?: ""
    val clientId: String = clientId ?: ""
    val accessToken: String = accessToken ?: ""
    val accessTokenExpiryInSeconds: Long = accessTokenExpiryInSeconds ?: 0
    val roles: Map<String, String> = roles ?: emptyMap()
    val metadata: Map<String, String> = metadata ?: emptyMap()
    val discriminators: List<String> = discriminators ?: emptyList()
}
