/*
 * Wraps a UUID whose string form and toString both come from toLowerCaseString, so two equal ids
 * always produce the same text.
 */
package com.norletor.iqplayer.realtime.adapter

import com.norletor.iqplayer.util.uuid.INVALID_UUID
import com.norletor.iqplayer.util.uuid.toLowerCaseString
import java.util.UUID
import timber.log.Timber

data class LppUuid(val uuid: UUID) {

    constructor(uuidAsString: String) : this(UUID.fromString(uuidAsString))

    val string: String
        get() = uuid.toLowerCaseString()

    override fun toString(): String = string

    companion object {
        fun invalidId(): LppUuid = LppUuid(INVALID_UUID)

        fun randomId(): LppUuid = LppUuid(UUID.randomUUID())
    }
}

/**
 * Logs and returns null instead of throwing when the text is not a valid UUID.
 */
fun tryLppUuidFromString(uuidAsString: String): LppUuid? =
    try {
        LppUuid(uuidAsString)
    } catch (t: Throwable) {
        Timber.e(t, "Error converting ($uuidAsString) to SmartUuid")
        null
    }
