package com.norletor.iqplayer.realtime.adapter.widgets

/**
 * Keys and values used in widget metadata.
 */
class WidgetConstants {
    companion object {
        /** Unique id of a widget. */
        const val WIDGET_ID_KEY = "id"

        const val WIDGET_TYPE_KEY = "type"
        const val WIDGET_TYPE_VALUE_UNKNOWN = "unknown"
        const val WIDGET_TYPE_VALUE_LAB = "lab"
        /**
         * Unlike the lowercase type values above, this one is mixed case, and matching it with ==
         * is case-sensitive.
         */
        const val WIDGET_TYPE_VALUE_YOUTUBE = "YouTube"

        const val WIDGET_CONTROL_KEY = "control"

        /** Current state of the media player. */
        const val WIDGET_YOUTUBE_PLAYER_STATE_KEY = "playerState"

        const val WIDGET_LAB_SOUNDON_KEY = "soundOn"

        const val WIDGET_LAB_RESET_EVENT_KEY = "resetEvent"
    }
}
