/*
 * Device clock styles that decide which time pattern names new files.
 */
package com.norletor.iqplayer.notebook.adapter.internal.creation

enum class TimeFormat {
    TWELVE,
    TWENTY_FOUR,
}
