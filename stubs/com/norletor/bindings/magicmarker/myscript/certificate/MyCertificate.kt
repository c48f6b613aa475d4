// A stand-in for the handwriting recognition SDK's licence certificate, which can't be had here. It
// holds no licence: the recognizer stand-in needs none and recognizes nothing.
package com.norletor.bindings.magicmarker.myscript.certificate

object MyCertificate {
    @JvmStatic
    fun getBytes(): ByteArray = ByteArray(0)
}
