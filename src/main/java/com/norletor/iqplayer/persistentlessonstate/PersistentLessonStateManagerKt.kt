@file:JvmName("PersistentLessonStateManagerKt")

package com.norletor.iqplayer.persistentlessonstate

// A name which shall be used as a scope of SharedPreferences defining
// persistent lesson state.
const val PERSISTENT_LESSON_STATE = "PersistentLessonState"
