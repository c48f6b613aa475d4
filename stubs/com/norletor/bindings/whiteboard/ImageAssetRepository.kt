// A stand-in for the native whiteboard engine's image asset repository, which can't be had here. The
// engine ships its own images; the stand-in holds none, so every lookup finds nothing.
package com.norletor.bindings.whiteboard

import android.content.res.AssetManager
import java.io.InputStream

class ImageAssetRepository : IImageAssetRepository, IToolSenseBlockToolMetadataOverlay, IToolSenseSerialNumberBlockToolMetadataProvider {
    @Volatile var assets: AssetManager? = null

    /** The engine would add the board's custom stamp images; the stand-in has none to add. */
    fun initializeStampCustomImageRepository(context: android.content.Context) {}

    /** Releases what the repository holds when its view goes away; the stand-in holds nothing. */
    fun destroy() {}

    override fun getEntry(id: String): IImageAssetRepository.Entry? = null

    override fun getInputStream(id: String): InputStream? = null
}
