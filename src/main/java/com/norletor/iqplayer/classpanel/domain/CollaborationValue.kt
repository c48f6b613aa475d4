package com.norletor.iqplayer.classpanel.domain

/**
 * Sealed, so a when over a value must cover both Document and PerPage. Either form is keyed by the
 * shared id.
 */
internal sealed interface CollaborationValue {
    val id: String

    /**
     * Collaboration values which do not contain page-specific settings.
     */
    data class Document(
        override val id: String,
        val enabled: Boolean,
    ) : CollaborationValue

    /**
     * Collaboration values which contain page-specific settings.
     *
     * @property pages Map of key:value pairs used to store page-specific information, where each value
     *      is itself a map of key:value pairs.
     */
    data class PerPage(
        override val id: String,
        val pages: Map<String, Map<String, String>>,
    ) : CollaborationValue
}
