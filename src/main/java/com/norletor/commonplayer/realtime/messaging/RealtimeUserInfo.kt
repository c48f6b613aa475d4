/*
 * Holds a user's identity, access token, expiry and attribute maps, and swaps each null
 * constructor argument for an empty string, zero or empty collection, so readers never see null.
 */
package com.norletor.commonplayer.realtime.messaging

class RealtimeUserInfo(
    id: String?,
    name: String?,
    clientId: String?,
    accessToken: String?,
    accessTokenExpiryInSeconds: Long?,
    roles: Map<String, String>?,
    metadata: Map<String, String>?,
    discriminators: List<String>?
) {

    val id = id ?: ""
    val name = name ?: ""
    val clientId = clientId ?: ""
    val accessToken = accessToken ?: ""
    val accessTokenExpiryInSeconds = accessTokenExpiryInSeconds ?: 0L
    val roles = roles ?: emptyMap()
    val metadata = metadata ?: emptyMap()
    val discriminators = discriminators ?: emptyList()
}
