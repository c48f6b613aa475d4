// A stand-in for the board's direct framebuffer access, which can't be had here: there is no
// display framebuffer to write wet ink to, so the access it makes renders nothing and says so.
package com.norletor.bindings.framebufferaccess

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect

class DirectFramebufferAccessFactory(context: Context, private val configuration: IDirectFramebufferAccessFactory.IConfiguration) :
    IDirectFramebufferAccessFactory {
    override fun Construct(): IDirectFramebufferAccess = NoFramebufferAccess()

    private class NoFramebufferAccess : IDirectFramebufferAccess {
        private val mapper = DirectFramebufferCoordinateMapper(1f)
        override fun destroy() {}
        override fun setRenderable(renderable: Boolean) = false
        override fun setLayer(layerNumber: Int, bitmapLeftScreenPosition: Int, bitmapTopScreenPosition: Int, bitmap: Bitmap) = false
        override fun recycleLayer(layerNumber: Int) = false
        override fun prepareToRender() = false
        override fun render(renderArea: Rect) = false
        override fun beginFinishRender(layerNumber: Int) = false
        override fun finishRender() = false
        override fun cleanAll() = false
        override fun clean(cleanArea: Rect) = false
        override fun clearScreen() {}
        override fun getFramebufferCoordinateMapper(): IDirectFramebufferCoordinateMapper = mapper
        override fun isInitialized() = false
    }
}
