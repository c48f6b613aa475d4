package com.norletor.iqplayer.cwb.sharedadapter

import com.norletor.iqplayer.util.uuid.toUuidElseNull

private const val WIDGET_ID_PROPERTY_KEY = "widgetId"

private const val SOUND_PROPERTY_KEY = "soundtokenid"

private const val SOUND_LAUNCH_PROPERTY_KEY = "soundlaunch"

private const val LINK_PROPERTY_KEY = "shortcut"

private const val LINK_LAUNCH_PROPERTY_KEY = "shortcutArea"

private const val UNSUPPORTED_PROPERTY_KEY = "unsupported"

// Launch method property value that means "launch via the corner icon"
private const val LAUNCH_METHOD_CORNER_ICON_VALUE = "0"

/**
 * Each action is read on its own; one record can carry several, and absent ones stay null.
 */
data class AnnotationActionSet(
    val widgetAction: WidgetAction? = null,
    val linkAction: LinkAction? = null,
    val soundAction: SoundAction? = null,
    val unsupportedAction: UnsupportedAction? = null,
) {
    /**
     * @return true if the link action is a page link to launch via the corner icon
     */
    fun isCornerIconPageLink() =
        linkAction != null &&
            linkAction.isPageLink() &&
            linkAction.launchMethod == LaunchMethod.CORNER_ICON

    /**
     * @return true if the link action is a web link to launch via the corner icon
     */
    fun isCornerIconWebLink() =
        linkAction != null &&
            !linkAction.isPageLink() &&
            linkAction.launchMethod == LaunchMethod.CORNER_ICON

    /**
     * @return true if the sound action is launched via the corner icon
     */
    fun isCornerIconSound() = soundAction?.launchMethod == LaunchMethod.CORNER_ICON

    companion object {
        /**
         * A widget id that does not parse as a UUID gives no widget action.
         */
        fun fromRecordProperties(properties: Map<String, String>) =
            AnnotationActionSet(
                properties[WIDGET_ID_PROPERTY_KEY]?.toUuidElseNull()?.let { WidgetAction(it) },
                getLinkAction(properties),
                getSoundAction(properties),
                getUnsupportedAction(properties),
            )

        /**
         * The launch key, not the sound token key, decides whether a sound action exists.
         */
        private fun getSoundAction(properties: Map<String, String>) =
            if (properties.containsKey(SOUND_LAUNCH_PROPERTY_KEY)) {
                SoundAction.fromCwbProperties(properties)
            } else {
                null
            }

        /**
         * Only the key's presence counts; an empty shortcut value still gives a link action.
         */
        private fun getLinkAction(properties: Map<String, String>) =
            if (properties.containsKey(LINK_PROPERTY_KEY)) {
                LinkAction.fromCwbProperties(properties)
            } else {
                null
            }

        /**
         * The value is ignored; the key's presence alone marks the record unsupported.
         */
        private fun getUnsupportedAction(properties: Map<String, String>) =
            if (properties.containsKey(UNSUPPORTED_PROPERTY_KEY)) {
                UnsupportedAction
            } else {
                null
            }
    }
}
