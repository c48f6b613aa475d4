/*
 * Chooses which content authority prefixes a stored lesson path.
 */
package com.norletor.iqplayer.persistentlessonstate

enum class PersistentLessonType {
    Cloud,
    Local,
}
