package com.norletor.iqplayer.util.uuid

import com.norletor.iqplayer.realtime.adapter.LppUuid
import java.util.UUID
import java.util.concurrent.CancellationException

/**
 * Value of invalid/dummy UUID.
 */
val INVALID_UUID: UUID = UUID.fromString("00000000-0000-0000-0000-000000000000")

/**
 * Converts [String] instance to the corresponding [UUID] instance.
 *
 * @return [UUID] instance or null if the [String] cannot be converted to [UUID].
 */
internal fun String.toUuidElseNull(): UUID? = try {
    UUID.fromString(this)
} catch (e: CancellationException) {
    throw e
} catch (e: Throwable) {
    null
}

/**
 * Converts [String] instance to the corresponding [UUID] instance.
 *
 * @return [UUID] instance.
 * @throws [Exception] in case if [String] instance cannot be converted to [UUID] instance.
 */
internal fun String.toUuidElseThrow(): UUID = toUuidElseNull() ?: throw Exception("Failed to convert $this to UUID")

/**
 * Converts [String] instance to the corresponding, initialized [LppUuid] instance in case the provided UUID is valid.
 *
 * @return [LppUuid] instance or null if the provided [String] representation of UUID is not valid.
 */
internal fun String.toLppUuidElseNull(): LppUuid? = try {
    // Any failure while constructing the LppUuid gives null, except cancellation.
    LppUuid(this)
} catch (e: CancellationException) {
    throw e
} catch (e: Throwable) {
    null
}

/**
 * Retrieve string representation of UUID in lowercase.
 *
 * @return Fully lowercase representation of UUID.
 */
internal fun UUID.toLowerCaseString() = toString().lowercase()

/**
 * Check if string is a UUID.
 *
 * @return true in case string in UUID, false otherwise.
 */
internal fun String?.isUuid(): Boolean {
    return try {
        // A null receiver makes fromString throw, so null is never reported as a UUID.
        UUID.fromString(this);
        true
    } catch (e: Exception) {
        false
    }
}
