// A stand-in for the native whiteboard engine, which can't be had here: makes whiteboards (see
// WhiteboardBridge) and holds the engine's image asset repository.
package com.norletor.bindings.whiteboard

import android.content.res.AssetManager

object WhiteboardFactory {
    private val repository = ImageAssetRepository()

    /** A whiteboard whose calls run at once on the calling thread. */
    @JvmStatic
    fun createWhiteboard(): IWhiteboard? = WhiteboardBridge { it.run() }

    @JvmStatic
    fun createWhiteboardWithCustomMethodRunner(runner: IWhiteboardMethodRunner): IWhiteboard = WhiteboardBridge(runner)

    @JvmStatic
    fun getImageAssetRepository(): ImageAssetRepository = repository

    @JvmStatic
    fun setAssetManager(assets: AssetManager) {
        repository.assets = assets
    }
}
