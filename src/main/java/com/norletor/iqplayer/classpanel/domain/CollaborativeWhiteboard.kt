package com.norletor.iqplayer.classpanel.domain

import com.norletor.notebookplayer.classpanel.server.domain.CollaborationState
import kotlinx.coroutines.flow.Flow

/**
 * The conversion extensions are members, so they can be called only where a
 * CollaborativeWhiteboard is the receiver, such as inside an implementation.
 */
interface CollaborativeWhiteboard {
    /**
     * Determines whether students are able to collaborate via annotations or not.
     */
    val collaborationState: Flow<CollaborationState>

    /**
     * Set whether students are able to collaborate via annotations or not.
     */
    fun setCollaborationState(collaborationState: CollaborationState)

    /**
     * Open a page with specific [pageId], optionally enabling collaboration.
     */
    fun setOpenPageIdWithCollaborationState(pageId: String, enableCollaboration: Boolean = false)

    /**
     * Convert a [String] value into the matching [CollaborationState].
     */
    fun String.toCollaborationState(): CollaborationState =
        when (this) {
            "disabled" -> CollaborationState.DISABLED
            "enabled" -> CollaborationState.ENABLED
            "paused" -> CollaborationState.PAUSED
            else -> throw IllegalArgumentException("Unsupported collaboration state: $this")
        }

    /**
     * Convert a [CollaborationState] into its [String] value.
     */
    fun CollaborationState.toStringValue(): String =
        when (this) {
            // Must stay the inverse of toCollaborationState, which is case-sensitive and throws on
            // any other string. With no else branch, a new state must be mapped here to compile.
            CollaborationState.DISABLED -> "disabled"
            CollaborationState.ENABLED -> "enabled"
            CollaborationState.PAUSED -> "paused"
        }
}
