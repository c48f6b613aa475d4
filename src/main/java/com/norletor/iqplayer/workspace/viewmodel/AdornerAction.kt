package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import java.util.UUID

/**
 * Represents an action that relates to the Adorner.
 */
sealed class AdornerAction {

    /**
     * Represents an action that occurs when a link on the adorner is clicked.
     * @param linkUri the URI of the link
     * @param isPageLink whether the clicked link is a page link
     */
    data class Link(val linkUri: String, val isPageLink: Boolean) : AdornerAction()

    /**
     * Represents an action that occurs when the more options button on the adorner is clicked.
     * @param annotationIds A list of selected annotation ids
     * @param annotations The annotations relating to the clicked adorner
     * @param adornerCenterX x ordinate position of the centre of clicked adorner
     * @param adornerCenterY y ordinate position of the centre of clicked adorner
     * @param allowDelete Whether or not to enable the delete button
     * @param allowUnlock Whether or not to enable the "unlock" option in the flyout
     * @param allowLock Whether or not to enable the "lock" option in the flyout
     * @param allowGroup Whether or not to enable the "group" option in the flyout
     * @param allowUngroup Whether or not to enable the "ungroup" option in the flyout
     * @param allowClone Whether or not to enable the "clone" option in the flyout
     * @param allowInfiniteClonerOn Whether or not to enable the "infinite cloner on" option in the flyout
     * @param allowInfiniteClonerOff Whether or not to enable the "infinite cloner off" option in the flyout
     * @param allowBringToFront Whether or not to enable the "bring to front" option in the flyout
     * @param allowSendToBack Whether or not to enable the "send to back" option in the flyout
     */
    @Suppress("LongParameterList")
    data class MoreOptions(
        val annotationIds: List<UUID>,
        val annotations: List<AnnotationRecordHandle>,
        val adornerCenterX: Int,
        val adornerCenterY: Int,
        val allowDelete: Boolean,
        val allowUnlock: Boolean,
        val allowLock: Boolean,
        val allowGroup: Boolean,
        val allowUngroup: Boolean,
        val allowClone: Boolean,
        val allowInfiniteClonerOn: Boolean,
        val allowInfiniteClonerOff: Boolean,
        val allowBringToFront: Boolean,
        val allowSendToBack: Boolean,
        /**
         * Whether or not to enable the convert to text option.
         */
        val allowTextConversion: Boolean = false,
        /**
         * Text suggestions to show. Empty when there are none.
         */
        val textSuggestions: List<String> = emptyList()
    ) : AdornerAction()

    /**
     * Represents an action that occurs when the sound button is clicked.
     * @param soundId the id of the clicked sound
     */
    data class Sound(val soundId: UUID) : AdornerAction()
}
