/*
 * Holds one shared BoardSettings, choosing the emulator or device implementation on the first
 * getBoardSettings call.
 */
package com.norletor.commonplayer.boardsupport

import android.content.Context

/**
 * Singleton object managing [BoardSettings] instances.
 */
object BoardSettingsInstance {
    private var boardSettingsInstance: BoardSettings? = null
    private var isEmulatedPlatform: Boolean = false

    /**
     * Call this before the first getBoardSettings call, because once an instance exists, changing
     * the flag has no effect.
     */
    fun configurePlatformType(isRunningOnEmulator: Boolean) {
        this.isEmulatedPlatform = isRunningOnEmulator
    }

    /**
     * Synchronized so that concurrent first calls create only one instance, and that instance
     * keeps the context passed by the first caller.
     */
    @Synchronized
    fun getBoardSettings(context: Context): BoardSettings {
        if (boardSettingsInstance == null) {
            boardSettingsInstance = if (!isEmulatedPlatform) {
                BoardSettingsImpl(context)
            } else {
                EmulatorBoardSettingsImpl()
            }
        }
        return boardSettingsInstance!!
    }
}
