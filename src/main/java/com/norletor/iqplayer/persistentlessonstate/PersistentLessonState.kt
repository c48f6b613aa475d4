/*
 * Holds one saved lesson record: storage type, path without authority, ids, reopen flag, checksum
 * and provider state.
 */
package com.norletor.iqplayer.persistentlessonstate

import java.util.UUID

data class PersistentLessonState(
    val type: PersistentLessonType,
    val path: String,
    val lessonId: UUID?,
    val reopenOnActivityStart: Boolean,
    val currentPage: UUID?, // currently opened page
    val checksum: String?,
    val uuidProviderState: String?
)
