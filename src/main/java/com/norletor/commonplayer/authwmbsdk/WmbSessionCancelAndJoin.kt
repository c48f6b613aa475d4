/*
 * Suspends the caller until the session's closeJob has completed, by joining it.
 */
package com.norletor.commonplayer.authwmbsdk

internal suspend fun WmbSession.cancelAndJoin() = closeJob.join()
