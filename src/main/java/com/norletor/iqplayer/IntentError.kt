/*
 * Pairs a failure kind with the path it concerns, for reporting to the user.
 */
package com.norletor.iqplayer

data class IntentError (
    val type: IntentErrorType,
    val path: String
)
