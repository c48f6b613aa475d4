/*
 * Contract for locking a lesson path and releasing it again.
 */
package com.norletor.iqplayer.access

interface LessonAccessManager {
    suspend fun lockFile(path: String): Boolean
    suspend fun release(path: String)
}
