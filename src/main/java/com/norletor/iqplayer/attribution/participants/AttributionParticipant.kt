/*
 * Stored participant name and color; isTeacher is kept out of toMap.
 */
package com.norletor.iqplayer.attribution.participants

internal data class AttributionParticipant(val name: String, val color: String, val isTeacher: Boolean = false) {
    fun toMap(): Map<String, String> = mapOf("name" to name, "color" to color)
}
