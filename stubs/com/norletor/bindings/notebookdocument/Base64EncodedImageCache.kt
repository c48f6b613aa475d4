// A stand-in for the native whiteboard engine's cache of base64-encoded images, which can't be had
// here: the images that converted records carry inline, kept by id.
package com.norletor.bindings.notebookdocument

import com.norletor.bindings.standin.Handles
import java.io.Closeable
import java.util.concurrent.ConcurrentHashMap

class Base64EncodedImageCache : Closeable {
    val images = ConcurrentHashMap<String, String>()

    /** The engine's pointer to this cache, for the record converter. */
    val unsafePointerToBase64EncodedImageResourceManager: Long = Handles.add(this)

    override fun close() = Handles.remove(unsafePointerToBase64EncodedImageResourceManager)
}
