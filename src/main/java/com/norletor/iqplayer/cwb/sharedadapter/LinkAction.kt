/*
 * Link target and launch method read from record properties; a missing shortcut becomes an empty
 * link.
 */
package com.norletor.iqplayer.cwb.sharedadapter

data class LinkAction(val linkUri: String, val launchMethod: LaunchMethod) {
    fun isPageLink() = linkUri.matches(Regex("[a-z]*Page\\(\\);")) || linkUri.startsWith("page://")

    companion object {
        fun fromCwbProperties(properties: Map<String, String>) =
            LinkAction(
                properties["shortcut"] ?: "",
                LaunchMethod.fromCwbPropertyValue(properties["shortcutArea"]),
            )
    }
}
