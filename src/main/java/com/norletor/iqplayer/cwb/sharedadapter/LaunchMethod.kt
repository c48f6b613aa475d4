/*
 * Parses the launch property: only "0" gives CORNER_ICON; any other value, or null, gives OBJECT.
 */
package com.norletor.iqplayer.cwb.sharedadapter

enum class LaunchMethod {
    CORNER_ICON,
    OBJECT;

    companion object {
        fun fromCwbPropertyValue(value: String?) =
            if (value == "0") {
                CORNER_ICON
            } else {
                OBJECT
            }
    }
}
