// A stand-in for the native whiteboard engine's image asset repository, which can't be had here. The
// engine ships its own images; the stand-in holds none, so every lookup finds nothing.
package com.norletor.bindings.whiteboard

import android.content.res.AssetManager
import java.io.InputStream

class ImageAssetRepository : IImageAssetRepository, IToolSenseBlockToolMetadataOverlay, IToolSenseSerialNumberBlockToolMetadataProvider {
    @Volatile var assets: AssetManager? = null

    override fun getEntry(id: String): IImageAssetRepository.Entry? = null

    override fun getInputStream(id: String): InputStream? = null
}
