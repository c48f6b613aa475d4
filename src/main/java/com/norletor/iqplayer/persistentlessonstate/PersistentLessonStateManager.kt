package com.norletor.iqplayer.persistentlessonstate

/**
 * Persistent Lesson State manager definition. It remembers the path to last opened
 * document and some other data.
 */
interface PersistentLessonStateManager {
    /**
     * Returns persistent lesson state or null if it has not been saved
     */
    fun read(): PersistentLessonState?

    /**
     * Returns persistent lesson state and clears the data or null if it has not been saved
     */
    fun readAndClear(): PersistentLessonState?

    /**
     * Writes persistent lesson state
     */
    fun write(state: PersistentLessonState)

    /**
     * Clear persistent lesson state
     */
    fun clear()

    /**
     * Sets the reopen flag to false and keeps the rest of the saved state. Does nothing if the
     * flag was never written.
     */
    fun clearReopenOnActivityStart()
}
