/*
 * Builds a sound action from CWB properties, reading the sound id from "soundtokenid" and the
 * launch method from "soundlaunch".
 */
package com.norletor.iqplayer.cwb.sharedadapter

import java.util.UUID

data class SoundAction(
    val soundId: UUID,
    val launchMethod: LaunchMethod
) {
    companion object {
        /**
         * A missing or bad id never throws here, and the "soundlaunch" value, which may be null,
         * is parsed by LaunchMethod.
         */
        fun fromCwbProperties(properties: Map<String, String>) =
            SoundAction(
                soundId = runCatching { UUID.fromString(properties["soundtokenid"]) }
                    .getOrDefault(UUID(0, 0)), // missing or malformed id falls back to the nil UUID
                launchMethod = LaunchMethod.fromCwbPropertyValue(properties["soundlaunch"])
            )
    }
}
